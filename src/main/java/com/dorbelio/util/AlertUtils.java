/*
 * Shows a dialog drawn from a custom layout with a title, a message, a confirm button and an
 * optional cancel button. The constructor creates the AlertDialog. The setters store texts and
 * flags, and show reads them only when it runs, so they must be called before show. The activity,
 * context, dialog and text views are static, so every instance shares them: constructing a new
 * AlertUtils replaces the dialog that show and dismiss on any instance act on.
 */
package com.dorbelio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorbelio.feizhu.R;

public class AlertUtils {

    private static Activity _activity;
    private static AlertDialog _alertDialog;
    private static TextView tv_alert_dialog_title;
    private static TextView tv_alert_dialog_message;
    private static TextView tv_alert_dialog_confirm;
    private static TextView tv_alert_dialog_cancel;
    private static Context _context;
    /**
     * Defaults shown when the matching setter is not called before show.
     */
    private String _title = "温馨提示";
    private String _message = "亲，你好棒~~！";
    private String _confirmText = "确定";
    private String _cancelText = "取消";
    private boolean _showCancel = false;
    private boolean _touchCancel = true;

    /**
     * The activity must be non-null, since its application context is read right away.
     */
    public AlertUtils(Activity activity) {
        _activity = activity;
        _context = _activity.getApplicationContext();
        _alertDialog = new AlertDialog.Builder(activity).create();
    }

    public void show(View.OnClickListener _confirmListener, View.OnClickListener _cancelListener) {
        // The dialog is shown before its content view is set, and the views are looked up only
        // after that. Without the layout in place, findViewById would find none of the four views.
        _alertDialog.show();
        // One flag controls both cancelling by an outside touch and cancelling with the back key.
        _alertDialog.setCanceledOnTouchOutside(is_touchCancel());
        _alertDialog.setCancelable(is_touchCancel());
        _alertDialog.getWindow().setContentView(R.layout.layout_alert_dialog_theme);

        tv_alert_dialog_title = _alertDialog.findViewById(R.id.tv_alert_dialog_title);
        tv_alert_dialog_message = _alertDialog.findViewById(R.id.tv_alert_dialog_message);
        tv_alert_dialog_confirm = _alertDialog.findViewById(R.id.tv_alert_dialog_confirm);
        tv_alert_dialog_cancel = _alertDialog.findViewById(R.id.tv_alert_dialog_cancel);

        tv_alert_dialog_title.setText(get_title());
        // Turns the literal two-character sequences backslash-n and backslash-r into real line
        // breaks, so "a\nb" typed as text shows on two lines.
        tv_alert_dialog_message.setText(get_message().replace("\\n", "\n").replace("\\r", "\r"));
        tv_alert_dialog_confirm.setText(get_confirmText());
        tv_alert_dialog_cancel.setText(get_cancelText());

        // This only makes the cancel view visible. When the flag is false, the view keeps whatever
        // visibility the layout gives it.
        if (is_showCancel()) {
            tv_alert_dialog_cancel.setVisibility(View.VISIBLE);
        }

        // A null listener leaves that view with no click handler of its own.
        if (_confirmListener != null) {
            tv_alert_dialog_confirm.setOnClickListener(_confirmListener);
        }

        if (_cancelListener != null) {
            tv_alert_dialog_cancel.setOnClickListener(_cancelListener);
        }

    }

    public void dismiss() {
        _alertDialog.dismiss();
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_message() {
        return _message;
    }

    public void set_message(String _message) {
        this._message = _message;
    }

    public String get_confirmText() {
        return _confirmText;
    }

    public void set_confirmText(String _confirmText) {
        this._confirmText = _confirmText;
    }

    public String get_cancelText() {
        return _cancelText;
    }

    public void set_cancelText(String _cancelText) {
        this._cancelText = _cancelText;
    }

    public boolean is_showCancel() {
        return _showCancel;
    }

    public void set_showCancel(boolean _showCancel) {
        this._showCancel = _showCancel;
    }

    public boolean is_touchCancel() {
        return _touchCancel;
    }

    public void set_touchCancel(boolean _touchCancel) {
        this._touchCancel = _touchCancel;
    }
}
