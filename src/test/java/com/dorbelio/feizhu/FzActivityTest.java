/*
 * Tests FzActivity's four tabs, its back key and its upgrade flow. Each test first runs
 * WelcomeActivity to fill the home cache, then stores the "isUpgrade" flag that decides whether
 * FzActivity checks the version record. External storage is mounted before each test, and the
 * download is expected at feizhu.apk in its root. To repeat the check in the same activity, the
 * version record in FzData is changed, then message 1 is sent to fz._handler. The install step is
 * driven by the signatures the shadow package manager reports for the installed app and for the
 * downloaded file.
 */
package com.dorbelio.feizhu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FzActivity's tabs and back key, and its upgrade prompt, download and install check. */
@RunWith(RobolectricTestRunner.class)
public class FzActivityTest extends AppTestSupport {

    /**
     * These four arrays run in parallel, and index i is the same tab in each one: home, mall, tao,
     * me.
     */
    private static final String[] TAGS = {"mainFragment", "mallFragment", "taoFragment", "meFragment"};
    private static final Class<?>[] KINDS = {MainFragment.class, MallFragment.class, TaoFragment.class, MeFragment.class};
    private static final int[] TABS = {R.id.tv_tab_home, R.id.tv_tab_mall, R.id.tv_tab_tao, R.id.tv_tab_me};
    private static final int[] ICONS = {R.mipmap.icon_sel_feizhu, R.mipmap.icon_sel_zhiboquan, R.mipmap.icon_sel_taoqianggou, R.mipmap.icon_sel_wode};
    /**
     * The same toast follows both a download that fails the install check and a rejected file.
     */
    private static final String FAILED = "亲，更新失败，请稍候后再试。";

    private File apk;

    @Before
    public void mountStorage() {
        // The download needs mounted storage. downloadWithoutStorageOrServerShowsToast switches it
        // to removed first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = new File(Environment.getExternalStorageDirectory(), "feizhu.apk");
    }

    @Test
    public void showsHomeAndTabsSwitchFragmentsAndColours() {
        FzActivity fz = openFz("no");
        assertTab(fz, 0);
        Fragment home = fz.getSupportFragmentManager().findFragmentByTag(TAGS[0]);
        // Going 1, 2, 3, back to 2, then to 0 revisits tabs, so shown fragments are reused and not
        // created anew.
        for (int i : new int[]{1, 2, 3, 2, 0}) {
            fz.findViewById(TABS[i]).performClick();
            // Runs the fragment transactions the click posted to the main looper.
            idle();
            assertTab(fz, i);
        }
        // Home stays the same instance, and four fragments exist after every tab was visited, so
        // switching hides and shows rather than replacing.
        assertSame(home, fz.getSupportFragmentManager().findFragmentByTag(TAGS[0]));
        assertEquals(4, fz.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void firstBackShowsToastAndStays() {
        FzActivity fz = openFz("no");
        // only the first press: a second one within 2 s calls System.exit(0)
        assertTrue(fz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(fz.isFinishing());
    }

    @Test
    public void newerVersionPromptsAndConfirmDownloadsWithProgressButRejectsForeignFile() throws Exception {
        FzActivity fz = openFz("yes");
        Dialog prompt = waitForPrompt();
        assertEquals("1.新增领券频道\n2.修复已知问题", text(prompt, R.id.tv_alert_dialog_message));
        assertEquals("立即升级", text(prompt, R.id.tv_alert_dialog_confirm));
        assertEquals("下次再说", text(prompt, R.id.tv_alert_dialog_cancel));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.tv_alert_dialog_cancel).getVisibility());
        // The prompt can be closed only by its own buttons: neither back nor a touch outside
        // cancels it.
        assertFalse(shadowOf(prompt).isCancelable());
        assertFalse(shadowOf(prompt).isCancelableOnTouchOutside());

        prompt.findViewById(R.id.tv_alert_dialog_confirm).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在下载更新,请稍候...", shadowOf(progress).getMessage().toString());
        waitFor("update failed toast", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        waitFor("progress closed", () -> !progress.isShowing());

        byte[] served = Files.readAllBytes(apk.toPath());
        assertEquals("not an android package, a test download", new String(served, "UTF-8"));
        // Maximum and progress both equal the file length, so the whole download was counted.
        assertEquals(served.length, progress.getMax());
        assertEquals(served.length, progress.getProgress());
        assertNull(shadowOf(fz).getNextStartedActivity());
    }

    @Test
    public void installsOnlyAFileSignedAsThisApp() throws Exception {
        ShadowPackageManager pm = shadowOf(FzApplication.application.getPackageManager());
        String pkg = FzApplication.application.getPackageName();
        // The installed app reports one known signature. The archives below either match it or do
        // not.
        pm.getInternalMutablePackageInfo(pkg).signatures = new Signature[]{new Signature("0a0b0c")};
        FzActivity fz = openFz("yes");

        // The downloaded file reports this package and the same signature, which is the only case
        // that starts the installer.
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive(pkg, "0a0b0c"));
        waitForPrompt().findViewById(R.id.tv_alert_dialog_confirm).performClick();
        Intent install = nextStarted(fz);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // There are two mismatches: the right package with another signature, and another package
        // with the right signature.
        for (PackageInfo foreign : new PackageInfo[]{archive(pkg, "0d0e0f"), archive("com.other.app", "0a0b0c")}) {
            pm.setPackageArchiveInfo(apk.getAbsolutePath(), foreign);
            // Clears the earlier toast, so the wait sees the failed toast of this pass and not the
            // one left over from the previous pass.
            ShadowToast.reset();
            fz._handler.sendEmptyMessage(1);
            waitForPrompt().findViewById(R.id.tv_alert_dialog_confirm).performClick();
            waitFor("update failed toast", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(fz).getNextStartedActivity());
        }
    }

    @Test
    public void promptsOnlyWhenYesAndAboveInstalledCodeAndCancelCloses() throws Exception {
        FzActivity fz = openFz("no");
        fz._handler.sendEmptyMessage(1);
        idle();
        FzData.saveData("isUpgrade", "yes");
        setVersion(FzApplication._packageInfo.versionCode, null);
        fz._handler.sendEmptyMessage(1);
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // One above the installed version code is enough to prompt.
        setVersion(FzApplication._packageInfo.versionCode + 1, null);
        fz._handler.sendEmptyMessage(1);
        Dialog prompt = waitForPrompt();
        prompt.findViewById(R.id.tv_alert_dialog_cancel).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void downloadWithoutStorageOrServerShowsToast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FzActivity fz = openFz("yes");
        Dialog prompt = waitForPrompt();
        prompt.findViewById(R.id.tv_alert_dialog_confirm).performClick();
        idle();
        assertEquals("亲，SD卡不可用，更新失败。", ShadowToast.getTextOfLatestToast());
        // Without storage, the confirm only shows a toast: no progress dialog replaces the prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int closedPort;
        // Opens and at once closes a socket, giving a port with nothing listening, so the
        // download's connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        setVersion(2, "http://127.0.0.1:" + closedPort + "/files/feizhu.apk");
        fz._handler.sendEmptyMessage(1);
        Dialog again = waitForPrompt();
        // Each check builds a new prompt dialog.
        assertNotSame(prompt, again);
        again.findViewById(R.id.tv_alert_dialog_confirm).performClick();
        waitFor("network toast", () -> "亲，您的网络有问题，请检查您的网络后再试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(fz).getNextStartedActivity());
    }

    /** Fills the home cache the way the app does (WelcomeActivity), then opens FzActivity. */
    private static FzActivity openFz(String isUpgrade) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        nextStarted(welcome);
        FzData.saveData("isUpgrade", isUpgrade);
        return Robolectric.buildActivity(FzActivity.class).setup().get();
    }

    private static void assertTab(FzActivity fz, int sel) {
        for (int i = 0; i < 4; i++) {
            Fragment f = fz.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (i == sel) {
                // The selected tab's fragment must be of its own class, added and visible. Each of
                // the others is either not yet created or hidden.
                assertTrue(TAGS[i], KINDS[i].isInstance(f) && f.isAdded() && !f.isHidden());
            } else {
                assertTrue(TAGS[i] + " hidden", f == null || f.isHidden());
            }
            TextView tab = fz.findViewById(TABS[i]);
            assertEquals(Color.parseColor(i == sel ? "#FF4361" : "#bcbcbc"), tab.getCurrentTextColor());
            // Index 1 of the compound drawables is the top one. It must come from the selected
            // icon only on the selected tab.
            assertEquals(i == sel, shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId() == ICONS[i]);
        }
    }

    private static Dialog waitForPrompt() {
        // The title check tells the prompt apart from the progress dialog, which is also a shown
        // dialog.
        waitFor("upgrade prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "升级提醒".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_alert_dialog_title)));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Null when the dialog has no view with that id, such as the progress dialog.
        return view == null ? null : view.getText().toString();
    }

    private static void setVersion(int code, String file) throws Exception {
        // The rest of the stored record is kept. Only the code is changed, and the file only when
        // one is given.
        JSONObject version = new JSONObject(FzData.getData("version"));
        version.put("code", code);
        if (file != null) version.put("file", file);
        FzData.saveData("version", version.toString());
    }

    private static PackageInfo archive(String pkg, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the looper clock as waitFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
