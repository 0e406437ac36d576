package com.dorbelio.feizhu;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.model.ShareModel;
import com.dorbelio.service.WebService;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The item page (ItemActivity) loads one item by item_id and shows it through the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest extends AppTestSupport {

    private static final String DETAIL = "https://detail.m.tmall.example/item.htm?id=";

    /** Opens the item page the way the lists do (a long item_id extra) and waits for the item to arrive. */
    private static ItemActivity open(long id) throws Exception {
        Intent intent = intentFor(ItemActivity.class).putExtra("item_id", id);
        final ItemActivity activity = launch(intent);
        waitFor("item " + id, () -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    private static WebView webView(ItemActivity activity) {
        return ((PullToRefreshWebView) activity.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
    }

    private static String text(ItemActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps share and returns what the sheet was given, checking that the sheet is up. */
    private static ShareModel share(ItemActivity activity) {
        activity.findViewById(R.id.app_toolbar_item).findViewById(R.id.tv_toolbar_share).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.getContentView().findViewById(R.id.tv_share_item_wx) != null);
        return FzApplication._appShare;
    }

    @Test
    public void couponItemShowsBarDetailPageAndTwoStepBuy() throws Exception {
        // item 1: coupon 3, price after coupon 12.5, sold by a user (user_id 1)
        ItemActivity activity = open(1);
        String base = WebService.API_URL;
        assertEquals("商品详情", text(activity, R.id.tv_toolbar_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_item_bottom_bar).getVisibility());
        assertEquals("领券 3.0 后购买", text(activity, R.id.tv_go_buy));
        assertEquals("￥12.5", text(activity, R.id.tv_coupon_price));
        assertEquals(DETAIL + "520000000001", shadowOf(webView(activity)).getLastLoadedUrl());

        // first tap: the coupon page opens in the page's own WebView
        activity.findViewById(R.id.tv_go_buy).performClick();
        assertEquals(base + "/page/quan/1", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("领券后立即购买", text(activity, R.id.tv_go_buy));
        assertEquals("领取专享优惠券", text(activity, R.id.tv_toolbar_title));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // later taps: the item page goes out to ACTION_VIEW, the WebView keeps the coupon page
        activity.findViewById(R.id.tv_go_buy).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "/page/item/520000000001", view.getDataString());
        assertEquals(base + "/page/quan/1", shadowOf(webView(activity)).getLastLoadedUrl());

        // share: coupon texts, taobao shop
        ShareModel shared = share(activity);
        assertEquals("[券后价￥12.50，淘宝价￥15.5]", shared._title);
        assertEquals("夏季新款雪纺连衣裙女装收腰显瘦长裙", shared._desc);
        assertEquals(base + "/img/goods_1.png", shared._image);
        assertEquals("http://www.mall.example/goods/?numiids=520000000001", shared._link);

        activity.findViewById(R.id.app_toolbar_item).findViewById(R.id.tv_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goodsWithoutUserOpenTheCouponPageOutsideOnEveryTap() throws Exception {
        // item 7: coupon 5, user_id 0
        ItemActivity activity = open(7);
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.tv_go_buy).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(WebService.API_URL + "/page/quan/7", view.getDataString());
        }
        assertEquals("领券 5.0 后购买", text(activity, R.id.tv_go_buy));
        assertEquals("商品详情", text(activity, R.id.tv_toolbar_title));
        assertEquals(DETAIL + "520000000007", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void goodsWithoutCouponHideTheBarAndShareTheRushPrice() throws Exception {
        // item 5: no coupon, 8.8 after discount, 13.2 before
        ItemActivity activity = open(5);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_item_bottom_bar).getVisibility());
        assertEquals("马上抢购", text(activity, R.id.tv_go_buy));
        assertEquals("优惠后", text(activity, R.id.tv_coupon_tips));
        assertEquals("￥8.8", text(activity, R.id.tv_coupon_price));
        assertEquals(DETAIL + "520000000005", shadowOf(webView(activity)).getLastLoadedUrl());

        ShareModel shared = share(activity);
        assertEquals("[淘抢价￥8.8，原价￥13.2]", shared._title);
        assertEquals("针织开衫女薄款防晒外套", shared._desc);
        assertEquals("http://www.mall.example/goods/?numiids=520000000005", shared._link);
    }

    @Test
    public void couponShareNamesTheShopByItsType() throws Exception {
        // item 3: tmall (B), 9.9 after a 30 coupon; item 4: JD (D), 5.5 after a 10 coupon
        assertEquals("[券后价￥9.90，天猫价￥39.9]", share(open(3))._title);
        assertEquals("[券后价￥5.50，京东价￥15.5]", share(open(4))._title);
    }

    @Test
    public void unknownItemLeavesThePageEmpty() throws Exception {
        final ItemActivity activity = launch(intentFor(ItemActivity.class).putExtra("item_id", 999L));
        // the server answers R "0" for an id it does not hold
        waitFor("the answer", () -> ReflectionHelpers.getField(activity, "_json_result") != null);
        waitFor("its message", () -> true);
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_item_bottom_bar).getVisibility());
        assertEquals("领券购买", text(activity, R.id.tv_go_buy));
        assertEquals("", text(activity, R.id.tv_coupon_price));
        // buy and share wait for an item: nothing opens, no sheet, no crash
        activity.findViewById(R.id.tv_go_buy).performClick();
        activity.findViewById(R.id.app_toolbar_item).findViewById(R.id.tv_toolbar_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(activity.isFinishing());
    }
}
