package com.dorbelio.feizhu;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbelio.service.WebService;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page (WebActivity) shows the order or cart page through the trade stand-in, or a given URL. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestSupport {

    /** Starts the page with the extras that MeFragment and the links give it and waits until it has loaded something. */
    private static WebActivity open(Intent intent) throws Exception {
        final WebActivity activity = launch(intent);
        waitFor("the page", () -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    private static WebView webView(WebActivity activity) {
        return ((PullToRefreshWebView) activity.findViewById(R.id.pull_refresh_webview_web)).getRefreshableView();
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void ordersPageLoadsThroughTheTradeStandInAndTakesThePageTitle() throws Exception {
        WebActivity activity = open(intentFor(WebActivity.class).putExtra("action", "order"));
        ShadowWebView web = shadowOf(webView(activity));
        assertEquals("https://trade.m.tmall.example/orders.htm?status=0&all=true", web.getLastLoadedUrl());
        assertEquals("我的订单", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_toolbar_share).getVisibility());
        // with share gone, 搜索 keeps to the right edge, clear of 返回
        assertTrue(activity.findViewById(R.id.tv_toolbar_search).getLeft() >= activity.findViewById(R.id.tv_toolbar_back).getRight());

        // the page reports its title to the client the stand-in installed: long ones are cut to 12 characters
        web.getWebChromeClient().onReceivedTitle(webView(activity), "已买到的宝贝全部订单待付款");
        assertEquals("已买到的宝贝全部订单待付...", title(activity));
        web.getWebChromeClient().onReceivedTitle(webView(activity), "已买到的宝贝全部订单待付");
        assertEquals("已买到的宝贝全部订单待付", title(activity));

        activity.findViewById(R.id.tv_toolbar_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cartPageLoadsThroughTheTradeStandIn() throws Exception {
        WebActivity activity = open(intentFor(WebActivity.class).putExtra("action", "cart"));
        assertEquals("https://cart.m.tmall.example/cart.htm", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("我的购物车", title(activity));
    }

    @Test
    public void givenUrlLoadsInPlaceAndBackWalksTheHistoryThenCloses() throws Exception {
        String first = WebService.API_URL + "/page/slide_1", second = WebService.API_URL + "/page/floor_2";
        WebActivity activity = open(intentFor(WebActivity.class).putExtra("sUrl", first));
        WebView view = webView(activity);
        ShadowWebView web = shadowOf(view);
        assertEquals(first, web.getLastLoadedUrl());
        assertEquals("请稍候...", title(activity));
        web.getWebChromeClient().onReceivedTitle(view, "样例页面");
        assertEquals("样例页面", title(activity));
        web.pushEntryToHistory(first);

        // http(s) links stay in this WebView; other schemes are left to the WebView's default handling
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, second));
        assertEquals(second, web.getLastLoadedUrl());
        web.pushEntryToHistory(second);
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(second, web.getLastLoadedUrl());

        // a download is handed to ACTION_VIEW
        web.getDownloadListener().onDownloadStart(WebService.API_URL + "/files/feizhu.apk", "ua", "", "application/vnd.android.package-archive", 40);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(WebService.API_URL + "/files/feizhu.apk", download.getDataString());
        // with no app to view it, the download is dropped and the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web.getDownloadListener().onDownloadStart(WebService.API_URL + "/files/feizhu.apk", "ua", "", "application/vnd.android.package-archive", 40);
        assertFalse(activity.isFinishing());

        // back with history: goes back and shows close; back with none left: finishes
        View close = activity.findViewById(R.id.tv_toolbar_close);
        assertEquals(View.GONE, close.getVisibility());
        activity.findViewById(R.id.tv_toolbar_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(first, view.getOriginalUrl());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_toolbar_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
