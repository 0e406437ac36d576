package com.dorbelio.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorbelio.feizhu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilsTest {

    /** As the upgrade prompt sets it: texts, \n in the message as a line break, cancel shown, not cancelable; buttons only call back. */
    @Test
    public void promptShowsItsTextsAndCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertUtils alert = new AlertUtils(activity);
        alert.set_title("升级提醒");
        alert.set_message("1. 修复问题\\n2. 新增分享\\r");
        alert.set_confirmText("立即升级");
        alert.set_cancelText("下次再说");
        alert.set_touchCencal(false);
        alert.set_showCencal(true);
        AtomicInteger confirmed = new AtomicInteger(), cancelled = new AtomicInteger();
        alert.show(v -> confirmed.incrementAndGet(), v -> cancelled.incrementAndGet());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("升级提醒", text(dialog, R.id.tv_alert_dialog_title));
        assertEquals("1. 修复问题\n2. 新增分享\r", text(dialog, R.id.tv_alert_dialog_message));
        assertEquals("立即升级", text(dialog, R.id.tv_alert_dialog_confirm));
        assertEquals("下次再说", text(dialog, R.id.tv_alert_dialog_cancel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_alert_dialog_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        assertTrue(dialog.findViewById(R.id.tv_alert_dialog_confirm).performClick());
        assertTrue(dialog.findViewById(R.id.tv_alert_dialog_cancel).performClick());
        assertEquals(1, confirmed.get());
        assertEquals(1, cancelled.get());
        assertTrue("buttons do not dismiss by themselves", dialog.isShowing());
        alert.dismiss();
        assertFalse(dialog.isShowing());
    }

    /** Defaults: 温馨提示, cancel hidden, cancelable; the dialog is shared, so dismiss() closes the newest one. */
    @Test
    public void defaultsAndTheSharedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertUtils first = new AlertUtils(activity);
        first.show(null, null);
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(firstDialog, R.id.tv_alert_dialog_title));
        assertEquals("亲，你好棒~~！", text(firstDialog, R.id.tv_alert_dialog_message));
        assertEquals("确定", text(firstDialog, R.id.tv_alert_dialog_confirm));
        assertEquals(View.GONE, firstDialog.findViewById(R.id.tv_alert_dialog_cancel).getVisibility());
        assertTrue(shadowOf(firstDialog).isCancelable());
        assertTrue(shadowOf(firstDialog).isCancelableOnTouchOutside());
        firstDialog.findViewById(R.id.tv_alert_dialog_confirm).performClick();
        assertTrue(firstDialog.isShowing());

        AlertUtils second = new AlertUtils(activity);
        second.set_title("第二个");
        second.show(null, null);
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        assertEquals("第二个", text(secondDialog, R.id.tv_alert_dialog_title));
        first.dismiss();
        assertFalse(secondDialog.isShowing());
        assertTrue(firstDialog.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
