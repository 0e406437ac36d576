/*
 * Plain stand-in for the Alibaba login SDK's KernelContext: holds the application context that
 * AlibcTradeSDK.asyncInit keeps.
 */
package com.ali.auth.third.core.context;

import android.content.Context;

public class KernelContext {

    public static volatile Context context;

    public static Context getApplicationContext() {
        return context;
    }
}
