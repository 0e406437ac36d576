/*
 * Tests SearchActivity, started with the "def" case and a keyword the same way the search popup
 * starts it, against the test server. open() launches a new screen and points the activity, pull
 * and list fields at it. The helpers read the adapter's rows and check their order with key(),
 * which takes each good's rating from the server's data file. FzApplication._appSearch is shared
 * by every screen, so the tests set its pagesize and read its order and page index there.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.model.ItemModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search results (SearchActivity), started as the search popup starts it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestSupport {

    /**
     * Reassigned by each open(), so these always refer to the latest results screen unless a test
     * resets them.
     */
    private SearchActivity activity;
    private PullToRefreshListView pull;
    private ListView list;

    @Test
    public void firstPageShowsTheWordsGoodsAndARowOpensItsItem() throws Exception {
        open("女");
        // The word 女 matches 14 goods, and the default page size shows all of them on page 1.
        waitFor("first page", () -> count() == 14);
        assertEquals("女", ((TextView) activity.findViewById(R.id.app_toolbar_search).findViewById(R.id.tv_toolbar_search)).getText().toString());
        for (ItemModel item : rows()) {
            assertTrue(item.getTitle(), item.getTitle().contains("女"));
        }
        ItemModel second = (ItemModel) list.getItemAtPosition(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second.getId(), intent.getLongExtra("item_id", -1));
    }

    @Test
    public void aSearchAfterLeavingWithTheBackKeyStartsAtPageOne() throws Exception {
        open("女");
        waitFor("first search", () -> count() == 14);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        open("女");
        waitFor("second search shows page 1", () -> count() == 14);
        // Leaving with back and searching again must reset the shared page index to 1, not carry
        // on from the old screen.
        assertEquals(1, FzApplication._appSearch.getPageindex());
    }

    @Test
    public void lastRowLoadsNextPagesUntilTheServerHasNoMore() throws Exception {
        // With 5 per page the 14 matches come as 5, 5 and 4, and page 4 is empty.
        FzApplication._appSearch.pagesize = 5;
        open("女");
        waitFor("page 1", () -> count() == 5);
        List<Long> ids = ids();
        scrollToEnd();
        waitFor("page 2", () -> count() == 10);
        assertEquals(ids, ids().subList(0, 5));
        scrollToEnd();
        waitFor("page 3", () -> count() == 14);
        assertEquals(14, new java.util.HashSet<>(ids()).size());
        // page 4 is empty: the list stays and the page index steps back
        scrollToEnd();
        // Spaces are removed before the prefix check; an empty page 4 leaves the answer starting
        // with an R field of "0", and the page index goes back from 4 to 3.
        waitFor("page 4 answered", () -> lastAnswer().replace(" ", "").startsWith("{\"R\":\"0\"")
                && FzApplication._appSearch.getPageindex() == 3);
        assertEquals(14, count());
    }

    @Test
    public void goTopThenPullDownRestartsAtPageOne() throws Exception {
        FzApplication._appSearch.pagesize = 5;
        open("女");
        waitFor("page 1", () -> count() == 5);
        List<Long> first = ids();
        scrollToEnd();
        waitFor("page 2", () -> count() == 10);
        activity.findViewById(R.id.iv_search_gotop).performClick();
        // The first row sitting at offset 0 means the list is scrolled fully to the top.
        waitFor("top", () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);

        pullDown();
        // The refresh reloads only page 1, so the list shrinks from 10 rows back to 5.
        waitFor("refreshed", () -> count() == 5 && !pull.isShownHeader());
        assertEquals(first, ids());
        assertEquals(1, FzApplication._appSearch.getPageindex());
    }

    @Test
    public void sortPopupReordersAndTogglesDirection() throws Exception {
        open("男");
        waitFor("first page", () -> count() == 12);
        // Tapping price twice flips ascending to descending; rate starts descending and flips to
        // ascending; volume and quan are tapped once and sort descending.
        int[] ids = {R.id.tv_search_order_price, R.id.tv_search_order_price, R.id.tv_search_order_volume,
                R.id.tv_search_order_rate, R.id.tv_search_order_rate, R.id.tv_search_order_quan};
        String[] orders = {"price_asc", "price_desc", "volume_desc", "rate_desc", "rate_asc", "quan_desc"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(R.id.app_toolbar_search).findViewById(R.id.tv_toolbar_share).performClick();
            PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(sort.isShowing());
            sort.getContentView().findViewById(ids[i]).performClick();
            assertFalse(sort.isShowing());
            assertEquals(orders[i], FzApplication._appSearch.getOrder());
            final int step = i;
            waitFor(orders[i], () -> count() == 12 && sorted(orders[step]));
        }
    }

    @Test
    public void aFilterWhileAPageIsOnItsWayKeepsTheFilteredList() throws Exception {
        FzApplication._appSearch.pagesize = 5;
        open("女");
        waitFor("page 1", () -> count() == 5);
        List<Long> sorted;
        try (Held held = new Held()) {
            scrollToEnd();
            // Page 2 has been requested and is held, so the sort is chosen while that page is
            // still on its way.
            held.arrived(activity);   // page 2 waits at the hold
            activity.findViewById(R.id.app_toolbar_search).findViewById(R.id.tv_toolbar_share).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_search_order_price).performClick();
            MallTest.relayout(list);   // before the filtered page comes
            waitFor("price ascending", () -> count() == 5 && sorted("price_asc"));
            sorted = ids();
            held.release();
        }
        // Lets the released page 2 arrive; the list must keep the 5 sorted rows and the page index
        // must stay at 1.
        settle();
        assertEquals(sorted, ids());
        assertEquals(1, FzApplication._appSearch.getPageindex());
    }

    @Test
    public void eachResultsScreenSortsItsOwnList() throws Exception {
        // Two screens for 男 and one for 女 are opened on top of each other, and each one sorts its
        // own results.
        String[] words = {"男", "女", "男"};
        int[] sizes = {12, 14, 12}, picks = {R.id.tv_search_order_price, R.id.tv_search_order_price, R.id.tv_search_order_volume};
        String[] orders = {"price_asc", "price_desc", "volume_desc"};
        ListView first = null;
        List<Long> firstIds = null;
        for (int i = 0; i < words.length; i++) {
            open(words[i]);
            final int size = sizes[i], step = i;
            waitFor("screen " + i, () -> count() == size);
            activity.findViewById(R.id.app_toolbar_search).findViewById(R.id.tv_toolbar_share).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(picks[i]).performClick();
            assertEquals(orders[i], FzApplication._appSearch.getOrder());
            waitFor(orders[i] + " on screen " + i, () -> count() == size && sorted(orders[step]));
            if (i == 0) {
                first = list;
                firstIds = ids();
            }
        }
        // Points the helpers back at the first screen's list, which must still be in the
        // price-ascending order it was given.
        list = first;   // the first screen's list is left as it was sorted
        assertEquals(firstIds, ids());
    }

    private void open(String word) throws Exception {
        // as SearchUtils starts it
        FzApplication._appSearch.setKeywords(word);
        Intent intent = intentFor(SearchActivity.class).putExtra("case", "def").putExtra("keywords", word);
        activity = launch(intent);
        pull = activity.findViewById(R.id.pull_refresh_list_search);
        list = pull.getRefreshableView();
    }

    private int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private List<ItemModel> rows() {
        List<ItemModel> rows = new ArrayList<>();
        for (int i = 0; i < count(); i++) rows.add((ItemModel) list.getItemAtPosition(i));
        return rows;
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (ItemModel item : rows()) ids.add(item.getId());
        return ids;
    }

    /** The screen's last answer from the server. */
    private String lastAnswer() throws Exception {
        // _json_result is private, so it is read by reflection; String.valueOf turns a null answer
        // into "null" instead of throwing.
        java.lang.reflect.Field f = SearchActivity.class.getDeclaredField("_json_result");
        f.setAccessible(true);
        return String.valueOf(f.get(activity));
    }

    /** True when the rows follow the order, by the value the server sorts that order on. */
    private boolean sorted(String order) {
        List<ItemModel> rows = rows();
        for (int i = 1; i < rows.size(); i++) {
            double a = key(rows.get(i - 1), order), b = key(rows.get(i), order);
            if (order.endsWith("asc") ? a > b : a < b) return false;
        }
        return true;
    }

    private static double key(ItemModel item, String order) {
        if (order.startsWith("price")) return item.getCoupon_price();
        // Volume is held as a string and parsed here, so a non-numeric value would throw and fail
        // the wait.
        if (order.startsWith("volume")) return Double.parseDouble(item.getVolume());
        if (order.startsWith("quan")) return item.getQuan();
        // Ratings are not in the list rows, so they come from RATES; an id missing from the map
        // would make unboxing throw.
        return RATES.get(item.getId());
    }

    /** Goods ratings (not in the list rows) from the server's data, by id. */
    private static final java.util.Map<Long, Double> RATES = new java.util.HashMap<>();

    static {
        try {
            // Reads the server's data file once, when the class loads, and keeps each good's rate
            // under its id.
            com.alibaba.fastjson.JSONArray goods = com.alibaba.fastjson.JSON.parseObject(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get(com.dorbelio.server.ShopServer.DEFAULT_DATA)), "UTF-8")).getJSONArray("goods");
            for (int i = 0; i < goods.size(); i++) {
                RATES.put(goods.getJSONObject(i).getLong("id"), goods.getJSONObject(i).getDouble("rate"));
            }
        } catch (Exception e) {
            // Any read or parse failure stops the class from loading, so no test in it runs.
            throw new RuntimeException(e);
        }
    }

    private void scrollToEnd() {
        // Selecting the last row is what makes the list ask for its next page.
        list.setSelection(count() - 1);
    }

    /** A finger pull from the top of the list, 200 px down, released. */
    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f, y = 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 20, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 200, 0));
        // A 200 px pull must be enough for the list to show its refresh header.
        assertTrue(pull.isShownHeader());
    }
}
