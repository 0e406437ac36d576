package com.dorbelio.feizhu.tencent;

import com.dorbelio.access.FzApplication;
import com.dorbelio.util.FzUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Listener for the QQ and QZone shares of ShareUtils. Like WXEntryActivity for WeChat, it only
 * shows the result as a toast.
 */
public class BaseUIListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        FzUtils.showToast(FzApplication.application, "分享成功");
    }

    @Override
    public void onError(UiError e) {
        FzUtils.showToast(FzApplication.application, "分享失败：" + e.errorMessage);
    }

    @Override
    public void onCancel() {
        FzUtils.showToast(FzApplication.application, "您取消了分享");
    }
}
