/*
 * Plain stand-in for the Tencent QQ SDK's Tencent (the QQ sharing service is not rebuilt here):
 * a share is handed on as an ACTION_SEND intent carrying its params, then reported to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** The context is not needed here: each share is started from the activity it is given. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qzone");
    }

    private void share(Activity activity, Bundle params, IUiListener listener, String target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtras(params);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + "\n" + params.getString("targetUrl"));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            listener.onError(new UiError(-1, "分享失败", String.valueOf(e.getMessage())));
            return;
        }
        JSONObject ack = new JSONObject();
        try {
            ack.put("ret", 0);
            ack.put("appid", appId);
            ack.put("target", target);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        listener.onComplete(ack);
    }
}
