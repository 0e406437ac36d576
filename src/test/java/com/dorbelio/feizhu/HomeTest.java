package com.dorbelio.feizhu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.model.ItemModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.extras.viewpager.PullToRefreshViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (MainFragment) from WelcomeActivity's cache and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** The server's order of today's goods (coupon started today or earlier, latest first): pages 1 and 2. */
    private static final List<Long> PAGE_1 = Arrays.asList(60L, 57L, 54L, 38L, 30L, 19L, 16L, 51L, 48L, 32L, 29L, 13L, 42L, 26L, 23L, 7L, 4L, 58L, 39L, 36L);
    private static final List<Long> PAGE_2 = Arrays.asList(17L, 1L, 55L, 52L, 33L, 25L, 14L, 11L, 49L, 46L, 27L, 24L, 8L, 50L, 20L, 59L, 43L, 21L, 18L, 2L);

    @Test
    public void homeGridPagesInFromTheFooterRestartsFromTheHeaderAndOpensItems() throws Exception {
        FzActivity fz = openHome();
        View pull = fz.findViewById(R.id.pull_refresh_scrollview_main);
        ScrollView scroll = ((PullToRefreshScrollView) pull).getRefreshableView();
        GridView grid = fz.findViewById(R.id.lv_home_item_list);
        assertEquals(PAGE_1, ids(grid.getAdapter()));

        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertFalse(scroll.canScrollVertically(1));
        drag(pull, -300);
        waitFor("page 2 below the cached goods", () -> grid.getAdapter().getCount() == 40);
        List<Long> both = new ArrayList<>(PAGE_1);
        both.addAll(PAGE_2);
        assertEquals(both, ids(grid.getAdapter()));

        scroll.scrollTo(0, 0);
        drag(pull, 300);
        waitFor("page 1 again", () -> grid.getAdapter().getCount() == 20);
        assertEquals(PAGE_1, ids(grid.getAdapter()));

        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        Intent item = nextStarted(fz);
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(30L, item.getLongExtra("item_id", -1));
    }

    @Test
    public void hotPagerFloorImagesAndGoTop() throws Exception {
        FzActivity fz = openHome();
        // hot goods: one page each (ids 3, 18, 41); the settled page's indicator is the odd one out
        ViewPager hot = ((PullToRefreshViewPager) fz.findViewById(R.id.pull_refresh_viewpager_hot)).getRefreshableView();
        assertEquals(3, hot.getAdapter().getCount());
        hot.setCurrentItem(2, true);
        frames(fz);
        int[] marks = {R.id.iv_hotlist_page_indicator_0, R.id.iv_hotlist_page_indicator_1, R.id.iv_hotlist_page_indicator_2};
        int[] res = new int[3];
        for (int i = 0; i < 3; i++) res[i] = shadowOf(((ImageView) fz.findViewById(marks[i])).getDrawable()).getCreatedFromResId();
        assertTrue(res[0] == res[1] && res[2] != res[0]);
        for (int i = 0; i < hot.getChildCount(); i++) {
            View page = hot.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tv_item_title)).getText().toString().contains("USB数据线快充三合一")) page.performClick();
        }
        assertEquals(41L, nextStarted(fz).getLongExtra("item_id", -1));

        // the three floor images are loaded from floor_1
        for (int id : new int[]{R.id.iv_item_0, R.id.iv_item_1, R.id.iv_item_2}) waitFor("floor image", () -> ((ImageView) fz.findViewById(id)).getDrawable() != null);

        // go-top shows once a touch leaves the page resting more than 100 px down, and takes it back up
        View goTop = fz.findViewById(R.id.iv_main_gotop);
        View pull = fz.findViewById(R.id.pull_refresh_scrollview_main);
        ScrollView scroll = ((PullToRefreshScrollView) pull).getRefreshableView();
        drag(pull, -300);
        waitFor("go-top shown", () -> goTop.getVisibility() == View.VISIBLE);
        assertTrue(scroll.getScrollY() > 100);
        goTop.performClick();
        assertEquals(View.GONE, goTop.getVisibility());
        frames(fz);
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void bannerCyclesRoundMarksItsSlideAndAdvancesAfterItsTime() throws Exception {
        FzActivity fz = openHome();
        Fragment banner = fz.getSupportFragmentManager().findFragmentByTag("mainFragment")
                .getChildFragmentManager().findFragmentByTag("pageViewFragment");
        ViewPager pager = banner.getView().findViewById(R.id.vp_my_view_pager);
        LinearLayout dots = banner.getView().findViewById(R.id.ll_my_view_pager_indicator);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // three slides: pages [3] 1 2 3 [1], starting on slide 1
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Xoo", marks(dots));

        // a drag restarts the 3 s wheel when it ends; held, it keeps the wheel still
        pager.beginFakeDrag();
        pager.endFakeDrag();
        looper.idleFor(Duration.ofMillis(2900));
        assertEquals(1, pager.getCurrentItem());
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("oXo", marks(dots));
        frames(fz);
        pager.beginFakeDrag();
        looper.idleFor(Duration.ofMillis(6000));
        assertEquals(2, pager.getCurrentItem());
        pager.endFakeDrag();

        // forwards past slide 3 onto the copy of slide 1, which settles back on the real one
        looper.idleFor(Duration.ofMillis(3000));
        frames(fz);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("ooX", marks(dots));
        looper.idleFor(Duration.ofMillis(3000));
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Xoo", marks(dots));
        frames(fz);
        assertEquals(1, pager.getCurrentItem());

        // backwards from slide 1 onto the copy of slide 3, which settles back on the real one
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        frames(fz);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("ooX", marks(dots));
    }

    @Test
    public void menuItemsOpenTheMallTabAtTheirCategory() throws Exception {
        FzActivity fz = openHome();
        // each item names the category that its tag points at in the mall strip (0 is 全部)
        JSONArray cates = new JSONArray(FzData.getData("cate_list"));
        for (int i = 0; i < 10; i++) {
            TextView menu = fz.findViewById(fz.getResources().getIdentifier("menu_item_" + i, "id", fz.getPackageName()));
            int position = Integer.parseInt(menu.getTag().toString());
            assertEquals(cates.getJSONObject(position - 1).getString("cate_name"), menu.getText().toString());
        }
        // the first visit adds the mall tab with the position in its arguments
        fz.findViewById(R.id.menu_item_2).performClick();
        assertMallShows(fz, 3, Arrays.asList(13L, 14L, 15L, 16L, 17L, 18L));
        // later visits reach the mall tab that is already there through its handler, also once the tao tab is open
        fz.findViewById(R.id.tv_tab_tao).performClick();
        waitFor("tao tab", () -> fz.getSupportFragmentManager().findFragmentByTag("taoFragment") != null);
        fz.findViewById(R.id.tv_tab_home).performClick();
        fz.findViewById(R.id.menu_item_6).performClick();
        assertMallShows(fz, 7, Arrays.asList(37L, 38L, 39L, 40L, 41L, 42L));
        // the same item again reloads that category in place of its goods
        fz.findViewById(R.id.tv_tab_home).performClick();
        try (Held held = new Held()) {
            fz.findViewById(R.id.menu_item_6).performClick();
            held.arrived(fz);   // its page 1 waits at the hold until the category is shown
        }
        settle();
        assertMallShows(fz, 7, Arrays.asList(37L, 38L, 39L, 40L, 41L, 42L));
    }

    @Test
    public void channelsOpenTheChannelMallWithTheirAction() throws Exception {
        FzActivity fz = openHome();
        int[] channels = {R.id.ll_rl_channel_0, R.id.ll_rl_channel_1, R.id.ll_rl_channel_2, R.id.ll_rl_channel_3};
        String[] actions = {"quan", "nine", "new", "rec"};
        for (int i = 0; i < channels.length; i++) {
            FzApplication._appSearch.setCate_id(5);
            FzApplication._appSearch.setPageindex(3);
            FzApplication._appSearch.setKeywords("裙");
            fz.findViewById(channels[i]).performClick();
            Intent intent = nextStarted(fz);
            assertEquals(MallActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(actions[i], FzApplication._appSearch.getAction());
            assertEquals(0, FzApplication._appSearch.getCate_id());
            assertEquals(0, FzApplication._appSearch.getPageindex());
            assertEquals("", FzApplication._appSearch.getKeywords());
        }
    }

    private static void assertMallShows(FzActivity fz, int position, List<Long> goods) {
        waitFor("mall page " + position, () -> {
            ViewPager pager = fz.findViewById(R.id.vp_mall_list);
            PullToRefreshListView list = pager == null ? null : pager.findViewWithTag("push_view_" + position);
            return list != null && pager.getCurrentItem() == position && list.getRefreshableView().getAdapter().getCount() > 0;
        });
        assertTrue(fz.getSupportFragmentManager().findFragmentByTag("mallFragment").isVisible());
        assertTrue(fz.getSupportFragmentManager().findFragmentByTag("mainFragment").isHidden());
        PullToRefreshListView list = fz.findViewById(R.id.vp_mall_list).findViewWithTag("push_view_" + position);
        List<Long> shown = ids(list.getRefreshableView().getAdapter());
        shown.sort(null);
        assertEquals(goods, shown);
    }

    /** Fetches the config as the app starts (filling the cache), then opens the tabs on home. */
    private static FzActivity openHome() throws Exception {
        nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        FzActivity fz = launch(intentFor(FzActivity.class));
        GridView grid = fz.findViewById(R.id.lv_home_item_list);
        waitFor("cached goods in the grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return fz;
    }

    /** A finger on the view: down near the edge it moves away from, moves of dy pixels in all, a rest, up. */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 20 : 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Ends running scroll animations: time passes and the window is drawn (Robolectric draws no frames itself). */
    private static void frames(FzActivity fz) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            fz.getWindow().getDecorView().draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner's indicator: X for the marked dot, o for the others. */
    private static String marks(LinearLayout dots) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            b.append(res == R.mipmap.page_indicator_unfocused ? "X" : "o");
        }
        return b.toString();
    }

    private static List<Long> ids(ListAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((ItemModel) adapter.getItem(i)).getId());
        return ids;
    }
}
