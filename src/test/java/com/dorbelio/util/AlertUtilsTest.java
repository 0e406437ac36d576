/*
 * Checks AlertUtils on a Robolectric activity: the texts, cancel visibility and cancel flags of
 * the dialog it shows with default settings. It also checks that separate AlertUtils instances
 * share one dialog, so dismiss on an older instance acts on the newest dialog.
 * ShadowDialog.getLatestDialog picks up the dialog each show call creates.
 */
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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilsTest {

    /** Defaults: 温馨提示, cancel hidden, cancelable; the dialog is shared, so dismiss() closes the newest one. */
    @Test
    public void defaultsAndTheSharedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertUtils first = new AlertUtils(activity);
        // With both arguments null, show still opens a dialog filled with the default texts.
        first.show(null, null);
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(firstDialog, R.id.tv_alert_dialog_title));
        assertEquals("亲，你好棒~~！", text(firstDialog, R.id.tv_alert_dialog_message));
        assertEquals("确定", text(firstDialog, R.id.tv_alert_dialog_confirm));
        assertEquals(View.GONE, firstDialog.findViewById(R.id.tv_alert_dialog_cancel).getVisibility());
        assertTrue(shadowOf(firstDialog).isCancelable());
        assertTrue(shadowOf(firstDialog).isCancelableOnTouchOutside());
        firstDialog.findViewById(R.id.tv_alert_dialog_confirm).performClick();
        // Clicking confirm after show(null, null) leaves the dialog open.
        assertTrue(firstDialog.isShowing());

        AlertUtils second = new AlertUtils(activity);
        second.set_title("第二个");
        second.show(null, null);
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        assertEquals("第二个", text(secondDialog, R.id.tv_alert_dialog_title));
        first.dismiss();
        // first.dismiss() closes the second dialog while the first one stays open, because only
        // the newest dialog is held.
        assertFalse(secondDialog.isShowing());
        assertTrue(firstDialog.isShowing());
    }

    /**
     * Reads the text of a view by id; an id whose view is not a TextView would throw
     * ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
