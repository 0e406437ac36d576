/*
 * Tests the 我的 tab of FzActivity and the PageActivity screens it opens. Login is simulated by
 * placing a Session on AlibcLogin, and setUp clears that session before each test. openMeTab runs
 * the launcher first, so FzData holds the config. The tests then check how saved or session user
 * data fills the nickname and portrait, that menu taps start a VIEW intent or PageActivity, and
 * that a trade page that cannot open is reported by a toast.
 */
package com.dorbelio.feizhu;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab (user, login, orders, cart, apply and about) and PageActivity's about image. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestSupport {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears any session left by an earlier test, so each test starts logged out unless it
        // sets one.
        AlibcLogin.getInstance().setSession(null);
    }

    /** Fetches the home config as the launcher does, opens FzActivity and taps the 我的 tab. */
    private FzActivity openMeTab() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        nextStarted(welcome);
        FzActivity fz = launch(intentFor(FzActivity.class));
        fz.findViewById(R.id.tv_tab_me).performClick();
        // The tab's views exist only after its fragment is attached, so the test waits for the
        // nickname view.
        waitFor("me tab", () -> fz.findViewById(R.id.tv_myinfo_nickname) != null);
        return fz;
    }

    private Intent nextAppStarted() {
        final Intent[] intent = new Intent[1];
        // The one-element array lets the lambda store the intent it polled, because a lambda
        // cannot assign a local variable.
        waitFor("a started activity", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static Session session(String nick, String avatar) {
        Session s = new Session();
        s.nick = nick;
        s.avatarUrl = avatar;
        return s;
    }

    @Test
    public void savedUserShownAndMenusOpenTradePagesAndPages() throws Exception {
        FzData.saveData("user_nick", "小飞");
        FzData.saveData("user_portrait", url("/img/portrait.png"));
        FzActivity fz = openMeTab();

        assertEquals("小飞", ((TextView) fz.findViewById(R.id.tv_myinfo_nickname)).getText().toString());
        ImageView portrait = fz.findViewById(R.id.iv_my_portrait);
        waitFor("portrait loaded", () -> portrait.getDrawable() != null);
        // Empties the queue of started activities, so nextAppStarted below returns only what the
        // menu taps start.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        int[] orders = {R.id.tv_menu_order_more, R.id.tv_order_item_0, R.id.tv_order_item_1, R.id.tv_order_item_2, R.id.tv_order_item_3};
        for (int i = 0; i < orders.length; i++) {
            fz.findViewById(orders[i]).performClick();
            Intent view = nextAppStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The index of the view in `orders` becomes the status parameter: "more" gives status
            // 0, and tv_order_item_k gives status k+1.
            assertEquals("https://trade.m.tmall.example/orders.htm?status=" + i + "&all=true", view.getDataString());
        }
        fz.findViewById(R.id.tv_me_menu_1).performClick();
        assertEquals("https://cart.m.tmall.example/cart.htm", nextAppStarted().getDataString());

        fz.findViewById(R.id.tv_me_menu_2).performClick();
        Intent apply = nextAppStarted();
        assertEquals(PageActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("apply", apply.getStringExtra("action"));
        PageActivity applyPage = launch(apply);
        assertEquals(R.mipmap.img_maijiabaoming, shadowOf(((ImageView) applyPage.findViewById(R.id.image_page)).getDrawable()).getCreatedFromResId());
        assertEquals("卖家报名", ((TextView) applyPage.findViewById(R.id.tv_toolbar_title)).getText().toString());

        // 17: the about page shows its image; tapping it opens the share sheet over a dimmed window
        fz.findViewById(R.id.tv_me_menu_3).performClick();
        Intent about = nextAppStarted();
        assertEquals("about", about.getStringExtra("action"));
        PageActivity page = launch(about);
        ImageView image = page.findViewById(R.id.image_page);
        assertEquals(R.mipmap.img_guanyuwome, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("关于我们", ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
        image.performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.getContentView().findViewById(R.id.tv_share_item_wx));
        // While the share sheet shows, the page's window alpha is 0.5; dismissing the sheet
        // restores it to 1.
        assertEquals(0.5f, page.getWindow().getAttributes().alpha, 0.001f);
        assertEquals("【关于我们】淘宝、天猫好货随你挑", FzApplication._appShare.get_title());
        sheet.dismiss();
        assertEquals(1f, page.getWindow().getAttributes().alpha, 0.001f);

        page.findViewById(R.id.tv_toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutUserLoginFailsThenNicknameTapSavesSession() throws Exception {
        FzActivity fz = openMeTab();
        TextView nick = fz.findViewById(R.id.tv_myinfo_nickname);
        // With no saved nick and no session the nickname view shows the login prompt, and
        // user_nick stays empty.
        assertEquals("点击登录", nick.getText().toString());
        assertEquals("", FzData.getData("user_nick"));

        AlibcLogin.getInstance().setSession(session("淘友", url("/img/avatar.png")));
        // Tapping the nickname reads the session now present and saves its nick and avatar into
        // FzData.
        nick.performClick();
        assertEquals("淘友", nick.getText().toString());
        assertEquals("淘友", FzData.getData("user_nick"));
        assertEquals(url("/img/avatar.png"), FzData.getData("user_portrait"));
        ImageView portrait = fz.findViewById(R.id.iv_my_portrait);
        waitFor("portrait loaded", () -> portrait.getDrawable() != null);
    }

    @Test
    public void nickWithoutPortraitPromptsLoginOnOpen() throws Exception {
        // A saved nick with no saved portrait makes opening the tab take the user from the current
        // session, replacing the old nick.
        FzData.saveData("user_nick", "旧名");
        AlibcLogin.getInstance().setSession(session("新名", url("/img/new.png")));
        FzActivity fz = openMeTab();
        assertEquals("新名", ((TextView) fz.findViewById(R.id.tv_myinfo_nickname)).getText().toString());
        assertEquals("新名", FzData.getData("user_nick"));
        assertEquals(url("/img/new.png"), FzData.getData("user_portrait"));
    }

    @Test
    public void tradePageThatCannotOpenToldByToast() throws Exception {
        FzActivity fz = openMeTab();
        // With activity checking on, starting an intent that no activity handles throws, and the
        // app reports that with the toast checked below.
        shadowOf(app).checkActivities(true);
        fz.findViewById(R.id.tv_me_menu_1).performClick();
        assertEquals("打开淘宝页面失败：无法打开页面", ShadowToast.getTextOfLatestToast());
    }

    private static String url(String path) {
        // Image paths are served by the same server as the API, so they are built on API_URL.
        return com.dorbelio.service.WebService.API_URL + path;
    }
}
