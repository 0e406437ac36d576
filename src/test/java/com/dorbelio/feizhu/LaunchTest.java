/*
 * Checks the launch path: WelcomeActivity fetches fz_page_config, stores parts of the answer in
 * FzData, and then starts SplashActivity or FzActivity. The first test runs a first start through
 * the splash button to the home screen, and then a second start that goes straight home. The other
 * tests seed FzData before launching. They check that a stored isUpgrade of "no" survives a fetch,
 * and that a refused connection or a non-JSON answer leaves every cached key as it was while
 * navigation still goes ahead. API_URL is a shared static, so each test that changes it puts it
 * back in a finally block.
 */
package com.dorbelio.feizhu;

import android.content.Intent;

import com.dorbelio.access.FzData;
import com.dorbelio.service.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WelcomeActivity fetches fz_page_config, caches it in FzData and opens SplashActivity or FzActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    /**
     * Each pair is the FzData key first and the field of the answer's V object second; only the
     * slides field is stored under a different key, slide_list.
     */
    private static final String[][] CACHE = {{"cate_list", "cate_list"}, {"slide_list", "slides"}, {"floor_1", "floor_1"},
            {"item_list", "item_list"}, {"hot_list", "hot_list"}, {"version", "version"}};

    @Test
    public void firstRunCachesConfigAndGoesThroughSplashToHome() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a first start nothing in FzData marks the guide page as seen, so WelcomeActivity must
        // start the splash screen.
        Intent next = nextStarted(welcome);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Asks the server directly for the same config, so the cached values can be compared field
        // by field with what the server sent.
        JSONObject v = new JSONObject(WebService.httpGet("oss", "fz_page_config", null, RuntimeEnvironment.getApplication())).getJSONObject("V");
        for (String[] c : CACHE) assertEquals(c[0], v.getString(c[1]), FzData.getData(c[0]));
        // The cached version is itself a JSON string, and its code field is 2.
        assertEquals(2, new JSONObject(FzData.getData("version")).getInt("code"));
        assertEquals("yes", FzData.getData("isUpgrade"));

        SplashActivity splash = launch(next);
        // Opening the splash screen records mStart as "1"; the second launch below then skips the
        // guide.
        assertEquals("1", FzData.getData("mStart"));
        splash.findViewById(R.id.btn_splash_start).performClick();
        assertEquals(FzActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the next start skips the guide page
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(FzActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void storedNoUpgradeIsKept() {
        FzData.saveData("isUpgrade", "no");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertEquals("no", FzData.getData("isUpgrade"));
        assertTrue(FzData.getData("cate_list").startsWith("[{"));
    }

    @Test
    public void serverDownOrMalformedAnswerKeepsOldCacheWholeAndStillNavigates() throws Exception {
        // Seeds every cached key with a marker value, so any overwrite by a failed fetch would
        // show up.
        for (String[] c : CACHE) FzData.saveData(c[0], "old " + c[0]);
        FzData.saveData("mStart", "1");
        String api = WebService.API_URL;
        int closedPort;
        // Port 0 makes the system pick a free port, and closing the socket at once leaves a port
        // nothing listens on, so the fetch gets a refused connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        WebService.API_URL = "http://127.0.0.1:" + closedPort;
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertEquals(FzActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
            // WelcomeActivity keeps the answer it got in _json_config_result; here it must hold an
            // R field of "0" instead of a config.
            assertTrue(welcome._json_config_result.contains("\"R\":\"0\""));
        } finally {
            WebService.API_URL = api;
        }
        for (String[] c : CACHE) assertEquals("old " + c[0], FzData.getData(c[0]));
        // Nothing was stored under isUpgrade before this test, and a failed fetch does not set it,
        // so it reads as empty.
        assertEquals("", FzData.getData("isUpgrade"));

        // an answer that is not JSON (here a web page) leaves the cache as well and still navigates
        WebService.API_URL = api + "/page";
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertEquals(FzActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
            assertTrue(welcome._json_config_result.startsWith("<!DOCTYPE html>"));
        } finally {
            WebService.API_URL = api;
        }
        for (String[] c : CACHE) assertEquals("old " + c[0], FzData.getData(c[0]));
    }
}
