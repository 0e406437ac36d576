package com.dorbelio.baichuan;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcTradeResult;
import com.dorbelio.access.FzApplication;
import com.dorbelio.util.FzUtils;

/**
 * The callback handed to every AlibcTrade.show. A finished trade needs nothing from the app; a
 * failed one is told to the user.
 */
public class FzTradeCallback implements AlibcTradeCallback {

    @Override
    public void onTradeSuccess(AlibcTradeResult result) {
    }

    @Override
    public void onFailure(int code, String msg) {
        FzUtils.showToast(FzApplication.application, "打开淘宝页面失败：" + msg);
    }
}
