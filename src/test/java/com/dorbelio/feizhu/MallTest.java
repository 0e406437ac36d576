/*
 * Drives the mall and tao tabs of FzActivity against the test server. Each tab has a strip of
 * categories and a ViewPager with one pull-to-refresh list per category. The tests cover paging by
 * scrolling to the last row, go-top, pull-to-refresh, opening an item, the sort and category
 * popups, and pages that arrive late or come back unreadable. Every test first runs openTabs, so
 * the launcher has cached the config in FzData. After that a tab click and pager() wait for the
 * fragment's views. The static helpers read rows back out of the adapters, and SearchActivityTest
 * reuses relayout.
 */
package com.dorbelio.feizhu;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbelio.access.FzData;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.VpItemModel;
import com.dorbelio.service.WebService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall (券城) and tao (淘) tabs of FzActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTestSupport {

    /**
     * Category names in strip order; a category's index here equals its cate_id, so index 4 (鞋包)
     * holds goods whose cate_id is "4".
     */
    static final String[] STRIP = {"全部", "女装", "男装", "美妆", "鞋包", "母婴", "食品", "数码", "家居", "运动", "内衣"};

    @Test
    public void mallTabPagesRefreshesAndOpensItems() throws Exception {
        FzActivity fz = openTabs();
        fz.findViewById(R.id.tv_tab_mall).performClick();
        ViewPager vp = pager(fz, R.id.vp_mall_list);
        // A page of the mall list holds 20 goods.
        waitFor("first page", () -> items(vp, 0).size() == 20);
        assertEquals("直播券", text(fz.findViewById(R.id.app_toolbar_mall), R.id.tv_toolbar_title));
        assertStrip(fz.findViewById(R.id.gv_mall_hlist));
        List<ItemModel> first = items(vp, 0);
        // Every row must have a coupon value above zero, and no row may have a larger value than
        // the row before it.
        for (int i = 0; i < first.size(); i++) {   // case quan: goods with a coupon, the biggest first
            assertTrue(first.get(i).getQuan() > 0);
            if (i > 0) assertTrue(first.get(i - 1).getQuan() >= first.get(i).getQuan());
        }

        ListView lv = page(vp, 0).getRefreshableView();
        // Selecting row 19, the last row of page 1, makes the list ask for page 2 and grow from 20
        // to 40 rows.
        lv.setSelection(19);
        waitFor("second page", () -> items(vp, 0).size() == 40);
        lv.setSelection(39);
        // Page 3 brings only the remaining 2 goods, because 42 is not a multiple of 20.
        waitFor("last page", () -> items(vp, 0).size() == 42);   // 42 goods have a coupon

        fz.findViewById(R.id.iv_fmall_gotop).performClick();
        // canScrollList(-1) is false only when nothing is left above the first row.
        waitFor("back at the top", () -> lv.getFirstVisiblePosition() == 0 && !lv.canScrollList(-1));
        pull(page(vp, 0));
        waitFor("page 1 again", () -> items(vp, 0).size() == 20 && !page(vp, 0).isShownHeader());
        // After the refresh the list again starts with the first good of the original page 1.
        assertEquals(first.get(0).getId(), items(vp, 0).get(0).getId());

        lv.performItemClick(lv.getChildAt(2), 2, 2);
        Intent item = shadowOf(fz).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        // The item screen receives the good's id as a long extra; -1 would mean the extra was
        // missing.
        assertEquals(items(vp, 0).get(2).getId(), item.getLongExtra("item_id", -1));

        fz.findViewById(R.id.app_toolbar_mall).findViewById(R.id.tv_toolbar_search).performClick();
        PopupWindow search = latestPopup();
        assertTrue(search.isShowing());
        assertTrue(search.getContentView().findViewById(R.id.et_search_bar) != null);
    }

    @Test
    public void mallTabCategoriesAndSortKeepToTheChosenCategory() throws Exception {
        FzActivity fz = openTabs();
        fz.findViewById(R.id.tv_tab_mall).performClick();
        ViewPager vp = pager(fz, R.id.vp_mall_list);
        waitFor("first page", () -> items(vp, 0).size() == 20);

        // strip: 鞋包 (cate 4) loads its own page, coupon goods of that category only
        GridView strip = fz.findViewById(R.id.gv_mall_hlist);
        strip.performItemClick(strip.getChildAt(4), 4, 4);
        // Clicking strip position 4 moves the pager to page 4, which then loads the 5 coupon goods
        // of category 4.
        waitFor("鞋包 page", () -> frame(fz) && vp.getCurrentItem() == 4 && items(vp, 4).size() == 5);
        assertCategory(items(vp, 4), "4");
        assertTrue(((VpItemModel) strip.getAdapter().getItem(4)).isItem_focus());
        assertFalse(((VpItemModel) strip.getAdapter().getItem(0)).isItem_focus());
        // The 全部 model still holds its 20 goods after focus moves away from it.
        assertEquals(20, ((VpItemModel) strip.getAdapter().getItem(0)).getItemList().size());   // 全部 keeps its goods

        // sort popup: price ascending, then descending, on the current category
        fz.findViewById(R.id.app_toolbar_mall).findViewById(R.id.tv_toolbar_share).performClick();
        PopupWindow sort = latestPopup();
        assertTrue(sort.isShowing());
        sort.getContentView().findViewById(R.id.tv_search_order_price).performClick();
        // Forces a layout pass while the sorted page is still on its way; the wait below then
        // checks that the sorted rows are what finally shows.
        relayout(page(vp, 4).getRefreshableView());   // before the sorted page comes
        assertFalse(sort.isShowing());
        // The first tap on price sorts ascending and the second tap sorts descending; both orders
        // keep the 5 goods of category 4.
        waitFor("price ascending", () -> items(vp, 4).size() == 5 && sortedByPrice(items(vp, 4), true));
        sort.getContentView().findViewById(R.id.tv_search_order_price).performClick();
        waitFor("price descending", () -> items(vp, 4).size() == 5 && sortedByPrice(items(vp, 4), false));
        assertCategory(items(vp, 4), "4");

        // category popup (layout_tag_window): every category; a pick moves the pager to it
        fz.findViewById(R.id.iv_show_tag_pop).performClick();
        PopupWindow tags = latestPopup();
        assertTrue(tags.isShowing());
        GridView grid = tags.getContentView().findViewById(R.id.glv_mall_tag);
        assertEquals(11, grid.getAdapter().getCount());
        // A null view is enough for the grid's click; position 7 is 数码, so the pager must move to
        // page 7.
        grid.performItemClick(null, 7, 7);
        assertFalse(tags.isShowing());
        waitFor("数码 page", () -> frame(fz) && vp.getCurrentItem() == 7 && items(vp, 7).size() == 5);
        assertCategory(items(vp, 7), "7");
    }

    @Test
    public void taoTabListsTaobaoGoodsPagedByCategory() throws Exception {
        FzActivity fz = openTabs();
        fz.findViewById(R.id.tv_tab_tao).performClick();
        ViewPager vp = pager(fz, R.id.vp_tao_list);
        waitFor("first page", () -> items(vp, 0).size() == 20);
        assertEquals("淘抢购", text(fz.findViewById(R.id.app_toolbar_tao), R.id.tv_toolbar_title));
        assertStrip(fz.findViewById(R.id.gv_tao_hlist));
        // The tao list holds only goods whose shop_type is "C".
        for (ItemModel m : items(vp, 0)) assertEquals("C", m.getShop_type());   // case tao: Taobao shops

        ListView lv = page(vp, 0).getRefreshableView();
        lv.setSelection(19);
        // Only 30 goods qualify, so page 2 adds 10 rows and the list stops at 30.
        waitFor("second page", () -> items(vp, 0).size() == 30);   // 30 goods from Taobao shops

        GridView strip = fz.findViewById(R.id.gv_tao_hlist);
        strip.performItemClick(strip.getChildAt(3), 3, 3);
        waitFor("美妆 page", () -> frame(fz) && vp.getCurrentItem() == 3 && items(vp, 3).size() == 3);
        assertCategory(items(vp, 3), "3");
        for (ItemModel m : items(vp, 3)) assertEquals("C", m.getShop_type());

        ListView cat = page(vp, 3).getRefreshableView();
        cat.performItemClick(cat.getChildAt(0), 0, 0);
        Intent item = shadowOf(fz).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(items(vp, 3).get(0).getId(), item.getLongExtra("item_id", -1));
    }

    @Test
    public void pagesOnTheirWayKeepToTheirCategoryAndUnreadableOnesAreAskedAgain() throws Exception {
        FzActivity fz = openTabs();
        fz.findViewById(R.id.tv_tab_mall).performClick();
        ViewPager vp = pager(fz, R.id.vp_mall_list);
        waitFor("mall first page", () -> items(vp, 0).size() == 20);
        GridView strip = fz.findViewById(R.id.gv_mall_hlist);
        // For the mall tab: 鞋包 (cate 4) with 5 goods, and 全部 growing to 40 once its page 2 lands;
        // then 数码 (cate 7) with 5 goods.
        pageOnItsWayKeepsToItsCategory(fz, vp, strip, 4, 5, 40);
        unreadablePageIsAskedAgain(fz, vp, strip, 7, 5);

        fz.findViewById(R.id.tv_tab_tao).performClick();
        ViewPager tao = pager(fz, R.id.vp_tao_list);
        waitFor("tao first page", () -> items(tao, 0).size() == 20);
        GridView taoStrip = fz.findViewById(R.id.gv_tao_hlist);
        // The same checks on the tao tab: 美妆 (cate 3) with 3 goods, and 全部 growing to 30; then 母婴
        // (cate 5) with 3 goods.
        pageOnItsWayKeepsToItsCategory(fz, tao, taoStrip, 3, 3, 30);
        unreadablePageIsAskedAgain(fz, tao, taoStrip, 5, 3);
    }

    @Test
    public void tagAndSortButtonsDoNothingWithoutCategories() throws Exception {
        FzActivity fz = openTabs();
        // Clears the category list after FzActivity has started but before either tab is built, so
        // neither tab has any categories.
        FzData.saveData("cate_list", "");   // unreadable: no strip, no pages, no popups
        fz.findViewById(R.id.tv_tab_mall).performClick();
        pager(fz, R.id.vp_mall_list);
        fz.findViewById(R.id.tv_tab_tao).performClick();
        pager(fz, R.id.vp_tao_list);
        // Lets any pending work run, so that any popup the button handlers opened would already
        // exist.
        settle();
        fz.findViewById(R.id.iv_show_tag_pop).performClick();
        fz.findViewById(R.id.app_toolbar_mall).findViewById(R.id.tv_toolbar_share).performClick();
        fz.findViewById(R.id.iv_show_tag_pop_tao).performClick();
        fz.findViewById(R.id.app_toolbar_tao).findViewById(R.id.tv_toolbar_share).performClick();
        // No popup was created at all in this test, which shows none of the four buttons opened
        // one.
        assertNull(latestPopup());
    }

    // ---------------------------------------------------------------- helpers

    /** 全部's next page, asked for by its last row, is still on its way when the pager moves to another category. */
    static void pageOnItsWayKeepsToItsCategory(Activity a, ViewPager vp, GridView strip, int cate, int size, int next) throws Exception {
        VpItemModel all = (VpItemModel) strip.getAdapter().getItem(0);   // its page leaves the pager when far from the current one
        try (Held held = new Held()) {
            // Selecting row 19 asks for 全部's page 2, and the hold keeps that request from being
            // answered until release.
            page(vp, 0).getRefreshableView().setSelection(19);
            held.arrived(a);
            strip.performItemClick(strip.getChildAt(cate), cate, cate);
            waitFor("category " + cate, () -> frame(a) && vp.getCurrentItem() == cate && items(vp, cate).size() == size);
            held.release();
            // Once released, the late page goes into 全部's own model, bringing it to `next` goods,
            // while the chosen category keeps its `size` rows.
            waitFor("全部's next page", () -> all.getItemList().size() == next);
        }
        assertEquals(size, items(vp, cate).size());
        assertCategory(items(vp, cate), "" + cate);
    }

    /** A category's first page comes back unreadable (a web page): the category asks again when it is shown next. */
    static void unreadablePageIsAskedAgain(Activity a, ViewPager vp, GridView strip, int cate, int size) throws Exception {
        VpItemModel tab = (VpItemModel) strip.getAdapter().getItem(cate);
        // The held request is answered from API_URL + "/page", the address LaunchTest also uses
        // for a non-JSON answer.
        try (Held held = new Held(WebService.API_URL + "/page")) {
            strip.performItemClick(strip.getChildAt(cate), cate, cate);
            held.arrived(a);
            held.release();
            // A page index back at 0 shows the unreadable first page was not counted as loaded.
            waitFor("the unreadable page", () -> tab.getPageindex() == 0);
        }
        // Moving to 全部 and back shows the category again, which must then ask for its first page
        // once more and load `size` goods.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        waitFor("全部 again", () -> frame(a) && vp.getCurrentItem() == 0);
        strip.performItemClick(strip.getChildAt(cate), cate, cate);
        waitFor("category " + cate + " again", () -> frame(a) && vp.getCurrentItem() == cate && items(vp, cate).size() == size);
        assertCategory(items(vp, cate), "" + cate);
    }

    /** Lays the list out at a new height, as when its window changes size. */
    static void relayout(ListView lv) {
        // Shrinking the bottom by one pixel changes the list's height, so the next layout pass
        // cannot be skipped.
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() - 1);
    }

    /** Runs the launcher so the home configuration is cached, then opens the tabs. */
    static FzActivity openTabs() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The launcher's fetch fills FzData with the categories the tabs build their strips and
        // pages from.
        nextStarted(welcome);
        return launch(intentFor(FzActivity.class));
    }

    /** The tab's pager, once the fragment transaction has run. */
    static ViewPager pager(android.app.Activity a, int id) {
        waitFor("the tab's pager", () -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    static PullToRefreshListView page(ViewPager vp, int i) {
        // Each category page carries the tag "push_view_" plus its index; the lookup returns null
        // while that page is not attached to the pager.
        return (PullToRefreshListView) vp.findViewWithTag("push_view_" + i);
    }

    static List<ItemModel> items(ViewPager vp, int i) {
        List<ItemModel> list = new ArrayList<>();
        // Until a tab has its data the pager has no adapter, so an empty list is returned and
        // waitFor conditions simply stay false.
        PullToRefreshListView p = vp.getAdapter() == null ? null : page(vp, i);
        if (p != null && p.getRefreshableView().getAdapter() != null) {
            for (int k = 0; k < p.getRefreshableView().getAdapter().getCount(); k++) {
                list.add((ItemModel) p.getRefreshableView().getAdapter().getItem(k));
            }
        }
        return list;
    }

    static void assertStrip(GridView strip) {
        assertEquals(STRIP.length, strip.getAdapter().getCount());
        for (int i = 0; i < STRIP.length; i++) {
            assertEquals(STRIP[i], ((VpItemModel) strip.getAdapter().getItem(i)).getItem_name());
        }
    }

    static void assertCategory(List<ItemModel> items, String cateId) {
        for (ItemModel m : items) assertEquals(cateId, m.cate_id);
    }

    static boolean sortedByPrice(List<ItemModel> items, boolean asc) {
        for (int i = 1; i < items.size(); i++) {
            double a = items.get(i - 1).getCoupon_price(), b = items.get(i).getCoupon_price();
            // Equal neighbours pass in both directions; only a step against the order fails.
            if (asc ? a > b : a < b) return false;
        }
        return true;
    }

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A finger pull down from the top of the list, far past the refresh threshold, then released. */
    static void pull(PullToRefreshListView view) {
        // Sends a down event, 20 moves of 20 px each reaching 400 px below the start, and an up
        // event at 500 ms.
        long t = SystemClock.uptimeMillis();
        float x = 50, y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 20; dy <= 400; dy += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 400, 0));
    }
}
