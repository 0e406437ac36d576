/*
 * Receives the responses that the open SDK (IWXAPI) delivers back to the app and reports them to
 * the user. onCreate styles the status bar and sets the layout. It then replaces the shared
 * FzApplication.wxApi with a new API object registered under FzApplication.wxAppID, and passes the
 * launching intent to handleIntent with this activity as handler, which calls back onReq or
 * onResp. onResp logs the response, shows a toast chosen by its error code and closes the
 * activity.
 */
package com.dorbelio.feizhu.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorbelio.access.FzApplication;
import com.dorbelio.feizhu.R;
import com.dorbelio.util.StatusBarUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), WXEntryActivity.this, R.color.colorAccent);
        setContentView(R.layout.activity_wxentry);

        // Each creation overwrites the static FzApplication.wxApi, so any code that reads it
        // afterwards gets this new instance.
        FzApplication.wxApi = WXAPIFactory.createWXAPI(FzApplication.application, FzApplication.wxAppID, true);
        FzApplication.wxApi.registerApp(FzApplication.wxAppID);
        try {
            // handleIntent reads the SDK data from the intent that started this activity and calls
            // onReq or onResp on this handler; its exceptions are printed and otherwise ignored.
            FzApplication.wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.e("WX_ON_RESP", baseResp.errCode + "|" + baseResp.errStr);

        // Show the share result, then close this callback activity
        try {
            // Only three codes get their own message (cancelled, denied, success); every other
            // code falls through to the default, which shows a generic share-returned message.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, "您取消了分享", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(WXEntryActivity.this, "分享被拒绝", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(WXEntryActivity.this, "分享返回", Toast.LENGTH_LONG).show();
                    break;
            }

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // Finishing here as well closes the activity even when showing the toast throws.
            finish();
        }
    }
}
