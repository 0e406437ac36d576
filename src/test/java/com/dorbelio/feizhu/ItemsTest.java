/*
 * Robolectric tests of the goods details screen. Each test starts the screen through open, which
 * launches it with a String "numiids" extra and waits until the loading dialog stops showing; only
 * then are the views read. The tests cover the price texts, the cycling banner, the details
 * WebView and the likes list. They also check that the nav bar and round buttons fade against the
 * page's scroll position, that the two tabs swap which view is visible, and what each click
 * starts. An id the answer does not hold must leave the screen empty and inert.
 */
package com.dorbelio.feizhu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelio.service.WebService;
import com.dorbelio.util.LctPullPushLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods details (ItemsActivity), started by intent with "numiids", from goods/fz_get_goods_info. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest extends AppTestSupport {

    /** Starts the details page for one good and waits until the loading dialog has gone. */
    private static ItemsActivity open(String numiids) throws Exception {
        // The extra is put as a String, so the id is passed as "3", not as a long as the item page
        // takes it.
        ItemsActivity activity = launch(intentFor(ItemsActivity.class).putExtra("numiids", numiids));
        // the loading dialog shown in onCreate goes when the answer is handled
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The dialog being dismissed is the signal that the answer was handled and the views are
        // filled, so every later assertion relies on this wait.
        waitFor("goods " + numiids, () -> !progress.isShowing());
        return activity;
    }

    /**
     * Takes any root view, so it reads both the activity's decor view and single rows of the likes
     * list.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void couponGoodsShowBannerPricesDetailsAndBuy() throws Exception {
        // good 3: tmall, 39.9, coupon 30, 9.9 after it, 5216 sold
        ItemsActivity activity = open("3");
        // The two leading tabs are part of the expected name text, not padding added by the test.
        assertEquals("\t\t高腰阔腿牛仔裤女九分裤", text(activity.getWindow().getDecorView(), R.id.tv_items_name));
        assertEquals(R.mipmap.img_tianmao, shadowOf(((ImageView) activity.findViewById(R.id.iv_from_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("￥39.90", text(activity.getWindow().getDecorView(), R.id.tv_items_price_saler));
        TextView before = activity.findViewById(R.id.tv_items_price_money);
        assertEquals("原价：￥39.9", before.getText().toString());
        // Masking the paint flags with STRIKE_THRU_TEXT_FLAG gives non-zero only when the old
        // price is drawn struck through.
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("券后价:", text(activity.getWindow().getDecorView(), R.id.tv_price_tips));
        assertEquals("￥9.9", text(activity.getWindow().getDecorView(), R.id.tv_price_money));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_price_quan).getVisibility());
        // The coupon badge puts its label and amount on two lines, and the amount shows as 30 with
        // no decimals.
        assertEquals("优惠券\n￥30", text(activity.getWindow().getDecorView(), R.id.tv_price_quan));
        assertEquals("销量: 5216", text(activity.getWindow().getDecorView(), R.id.tv_items_volume));

        // banner: the three images with a copy at each end for cycling, three dots
        ViewPager pager = activity.findViewById(R.id.vp_my_view_pager);
        // Five pages come from three images plus one copy at each end; the indicator has only one
        // dot per real image.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_my_view_pager_indicator)).getChildCount());

        // details page in the WebView; likes are the other goods of the category
        WebView details = activity.findViewById(R.id.wv_items_details);
        assertEquals("http://www.shop.example/goods/app_goods_details/520000000003", shadowOf(details).getLastLoadedUrl());
        RecyclerView likes = activity.findViewById(R.id.items_rec_list_goods);
        // The likes adapter already holds five goods here, although the list stays hidden until
        // its tab is chosen.
        assertEquals(5, likes.getAdapter().getItemCount());

        // scrolling down fades the nav bar in and the round buttons out; back at the top it turns round
        LctPullPushLayout page = activity.findViewById(R.id.lct_pullpush_layout_goods_details);
        // 100000 is past any content height, so the scroll clamps to the bottom; the next check
        // only needs it to have moved.
        page.scrollTo(0, 100000);
        assertTrue(page.getScrollY() > 0);
        int navAlpha = activity.findViewById(R.id.rl_nav_bar).getBackground().getAlpha();
        assertTrue(navAlpha > 0);
        // The round buttons fade as the bar fades in: their alpha is 180 minus the bar's alpha,
        // floored at 0. For example, a bar alpha of 60 gives 120, and 255 gives 0.
        assertEquals(Math.max(0, 180 - navAlpha), activity.findViewById(R.id.iv_items_back).getBackground().getAlpha());
        page.scrollTo(0, 0);
        assertEquals(0, activity.findViewById(R.id.rl_nav_bar).getBackground().getAlpha());
        assertEquals(180, activity.findViewById(R.id.iv_items_home).getBackground().getAlpha());

        activity.findViewById(R.id.tv_btn_go_buy).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buying leaves the app through ACTION_VIEW on API_URL plus "/page/click/" plus the
        // numiids of the good.
        assertEquals(WebService.API_URL + "/page/click/3", buy.getDataString());

        activity.findViewById(R.id.iv_items_home).performClick();
        assertEquals(FzActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_items_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone screen: the rows reach below the page's first screen
    public void goodsWithoutCouponShowTheDiscountPriceAndLikesTabListsTheRows() throws Exception {
        // good 6: tmall, 29.8, no coupon, 19.9; likes are goods 1..5 of the same category
        final ItemsActivity activity = open("6");
        assertEquals("￥19.9", text(activity.getWindow().getDecorView(), R.id.tv_items_price_saler));
        assertEquals("原价：￥29.8", text(activity.getWindow().getDecorView(), R.id.tv_items_price_money));
        assertEquals("折扣价:", text(activity.getWindow().getDecorView(), R.id.tv_price_tips));
        assertEquals("￥19.9", text(activity.getWindow().getDecorView(), R.id.tv_price_money));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_price_quan).getVisibility());

        final RecyclerView likes = activity.findViewById(R.id.items_rec_list_goods);
        WebView details = activity.findViewById(R.id.wv_items_details);
        TextView tabDetails = activity.findViewById(R.id.tv_tab_details), tabLikes = activity.findViewById(R.id.tv_tab_likes);
        assertEquals(View.GONE, likes.getVisibility());

        tabLikes.performClick();
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals(View.GONE, details.getVisibility());
        // The chosen tab takes #FF4361 and the other #707070; the reverse click at the end checks
        // the swap.
        assertEquals(Color.parseColor("#FF4361"), tabLikes.getCurrentTextColor());
        assertEquals(Color.parseColor("#707070"), tabDetails.getCurrentTextColor());
        // Waits until the RecyclerView has laid out all five rows, since its children appear only
        // after layout passes on the main looper.
        waitFor("the likes rows", () -> likes.getChildCount() == 5);

        // good 1: taobao, coupon 3, 12.5 after it, free shipping
        View row = likes.getChildAt(0);
        assertEquals("\t\t夏季新款雪纺连衣裙女装收腰显瘦长裙", text(row, R.id.tv_item_title));
        assertEquals("淘宝价:￥15.50", text(row, R.id.tv_item_price_base));
        // Index 0 of the compound drawables is the left one; it is present for the free-shipping
        // good 1 and null for good 3.
        assertTrue(((TextView) row.findViewById(R.id.tv_item_price_base)).getCompoundDrawables()[0] != null);
        assertEquals("销量:1750", text(row, R.id.tv_item_volume));
        assertEquals("券后价:", text(row, R.id.tv_item_price_saler_tips));
        assertEquals("￥12.5", text(row, R.id.tv_item_price_saler));
        assertEquals("￥3.0", text(row, R.id.tv_item_buy_btn));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_tips_quan).getVisibility());
        // good 3: tmall, no free shipping; good 4: JD
        assertEquals("天猫价:￥39.90", text(likes.getChildAt(2), R.id.tv_item_price_base));
        assertNull(((TextView) likes.getChildAt(2).findViewById(R.id.tv_item_price_base)).getCompoundDrawables()[0]);
        assertEquals("京东价:￥15.50", text(likes.getChildAt(3), R.id.tv_item_price_base));
        // good 5: no coupon
        View plain = likes.getChildAt(4);
        assertEquals("淘宝价:￥8.80", text(plain, R.id.tv_item_price_base));
        assertEquals("折扣价:", text(plain, R.id.tv_item_price_saler_tips));
        // A row without a coupon shows the text 去看看 in the price slot instead of a price, and
        // hides its coupon tip.
        assertEquals("去看看", text(plain, R.id.tv_item_price_saler));
        assertEquals(View.GONE, plain.findViewById(R.id.tv_item_tips_quan).getVisibility());

        // the page scrolls down to the last row, fading the nav bar in, and a row opens the details of that good
        LctPullPushLayout page = activity.findViewById(R.id.lct_pullpush_layout_goods_details);
        page.scrollTo(0, 100000);
        // A true result means at least part of the last row is on screen after scrolling to the
        // bottom.
        assertTrue(plain.getGlobalVisibleRect(new Rect()));
        // Scrolled that far, the nav bar reaches its full alpha of 255.
        assertEquals(255, activity.findViewById(R.id.rl_nav_bar).getBackground().getAlpha());
        plain.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), next.getComponent().getClassName());
        // A row opens another details screen with its good's id as a String extra, "5" for the
        // fifth row.
        assertEquals("5", next.getStringExtra("numiids"));

        tabDetails.performClick();
        assertEquals(View.GONE, likes.getVisibility());
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(Color.parseColor("#FF4361"), tabDetails.getCurrentTextColor());
        assertEquals(Color.parseColor("#707070"), tabLikes.getCurrentTextColor());
    }

    @Test
    public void unknownGoodsLeaveThePageEmpty() throws Exception {
        ItemsActivity activity = open("999");
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_items_name));
        assertNull(shadowOf((WebView) activity.findViewById(R.id.wv_items_details)).getLastLoadedUrl());
        // For an unknown id the likes list is never given an adapter, not even an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.items_rec_list_goods)).getAdapter());
        activity.findViewById(R.id.tv_btn_go_buy).performClick();   // no goods link yet: nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither the buy click nor the empty answer may close the screen.
        assertFalse(activity.isFinishing());
    }
}
