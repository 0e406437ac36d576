/*
 * Plain stand-in for the Alibaba trade SDK's AlibcTrade (the trade service is not rebuilt here):
 * it opens the page's URL, in the caller's WebView or through an ACTION_VIEW intent.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {

    /** Opens the page inside the given WebView, with the caller's clients. Returns 0, or -1 when the page has no URL. */
    public static int show(Activity activity, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient,
                           AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> exParams, AlibcTradeCallback callback) {
        String url = page.getUrl();
        if (url == null || url.length() == 0) {
            callback.onFailure(-1, "页面地址为空");
            return -1;
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
        return 0;
    }

    /** Hands the page's URL to whatever activity views it. Returns 0, or -1 when it cannot be opened. */
    public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> exParams, AlibcTradeCallback callback) {
        String url = page.getUrl();
        if (url == null || url.length() == 0) {
            callback.onFailure(-1, "页面地址为空");
            return -1;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            callback.onFailure(-2, "无法打开页面");
            return -1;
        }
        return 0;
    }
}
