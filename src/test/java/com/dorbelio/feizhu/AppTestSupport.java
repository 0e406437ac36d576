package com.dorbelio.feizhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorbelio.server.ShopServer;
import com.dorbelio.service.WebService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server stand-in on a free loopback port, points WebService.API_URL at it, and drives the main looper. */
public abstract class AppTestSupport {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start(0);
        WebService.API_URL = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Windows start in touch mode, as on a phone that a finger has touched. Out of it (Robolectric's
     * default) a list's setSelection leaves that row selected, and any later layout, such as a row
     * image arriving from the image loader, snaps the list back to it in the middle of a go-top.
     */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Lets the app's worker threads (requests, page tasks, image loads) end and their answers run on the
     * main looper before the test ends. Robolectric resets the looper between tests; a later answer would
     * run in the next test's start, before its application exists.
     */
    @After
    public void settle() {
        waitFor("the app's worker threads to end", () -> shadowOf(Looper.getMainLooper()).isIdle() && !appWorking());
    }

    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (cls.startsWith("com.dorbelio.server.")) break;
                if (cls.startsWith("com.dorbelio.") || cls.startsWith("com.nostra13.")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper (and its clock, 100 ms a step) until the condition holds; the app's worker threads run for real. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] intent = new Intent[1];
        waitFor("a started activity", () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Builds, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent intentFor(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }
}
