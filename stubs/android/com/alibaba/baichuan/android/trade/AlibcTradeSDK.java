/*
 * Plain stand-in for the Alibaba trade SDK's AlibcTradeSDK (the trade service is not rebuilt here):
 * init keeps the application context for KernelContext; there is nothing else to set up or release.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        KernelContext.context = application;
        callback.onSuccess();
    }

    /** Pages hold nothing here; the application context stays, since fragments keep reading it. */
    public static void destory() {
    }
}
