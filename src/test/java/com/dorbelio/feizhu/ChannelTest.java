package com.dorbelio.feizhu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.SearchModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dorbelio.feizhu.MallTest.assertCategory;
import static com.dorbelio.feizhu.MallTest.assertStrip;
import static com.dorbelio.feizhu.MallTest.items;
import static com.dorbelio.feizhu.MallTest.latestPopup;
import static com.dorbelio.feizhu.MallTest.pageOnItsWayKeepsToItsCategory;
import static com.dorbelio.feizhu.MallTest.pager;
import static com.dorbelio.feizhu.MallTest.pull;
import static com.dorbelio.feizhu.MallTest.text;
import static com.dorbelio.feizhu.MallTest.unreadablePageIsAskedAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel mall (MallActivity) and the channel list (ChannelActivity), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends AppTestSupport {

    @Test
    public void channelMallListsTheActionWithTitleAndSearch() throws Exception {
        MallActivity mall = openMall("quan");
        ViewPager vp = pager(mall, R.id.vp_mall_list);
        // The quan action's first page holds 20 goods, and each of them carries a coupon.
        waitFor("first page", () -> items(vp, 0).size() == 20);
        View tool = mall.findViewById(R.id.app_toolbar_mall);
        assertEquals("粉丝福利", text(tool, R.id.tv_toolbar_search));
        GridView strip = mall.findViewById(R.id.gv_mall_hlist_mall);
        assertStrip(strip);
        for (ItemModel m : items(vp, 0)) assertTrue(m.getQuan() > 0);

        // Selecting row 19, the last of the 20, reaches the end of the list, which asks for page 2
        // and appends it, giving 40.
        ListView lv = page(vp, 0).getRefreshableView();
        lv.setSelection(19);
        waitFor("second page", () -> items(vp, 0).size() == 40);
        mall.findViewById(R.id.iv_mall_gotop).performClick();
        // Once the list is at the top, canScrollList(-1) is false. This is the state a pull needs.
        waitFor("back at the top", () -> !lv.canScrollList(-1));
        pull(page(vp, 0));
        // A pull reloads page 1 alone: the count falls back from 40 to 20, and the header hides
        // when the answer has run.
        waitFor("page 1 again", () -> items(vp, 0).size() == 20 && !page(vp, 0).isShownHeader());

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // The click starts the item screen at once, so the intent is there without waiting.
        Intent item = shadowOf(mall).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(items(vp, 0).get(1).getId(), item.getLongExtra("item_id", -1));

        // 男装 (cate 2), then search from there: the search starts in that category at page 0
        strip.performItemClick(strip.getChildAt(2), 2, 2);
        // frame draws the window so the pager settles on page 2. Category 2 has 5 goods.
        waitFor("男装 page", () -> frame(mall) && vp.getCurrentItem() == 2 && items(vp, 2).size() == 5);
        assertCategory(items(vp, 2), "2");
        tool.findViewById(R.id.tv_toolbar_search).performClick();
        // Search from a category page copies that category into the shared state and starts from
        // page index 0.
        assertEquals(2, FzApplication._appSearch.getCate_id());
        assertEquals(0, FzApplication._appSearch.getPageindex());
        assertTrue(latestPopup().isShowing());
        latestPopup().dismiss();

        // back clears the shared search state and closes
        tool.findViewById(R.id.tv_toolbar_back).performClick();
        // Back leaves the shared state with an empty action and category 0, so the next screen
        // opened from it does not inherit this channel.
        assertEquals("", FzApplication._appSearch.getAction());
        assertEquals(0, FzApplication._appSearch.getCate_id());
        assertTrue(mall.isFinishing());
    }

    @Test
    public void nineChannelMallKeepsCouponPriceUpTo99AndSaysWhenThereIsNoMore() throws Exception {
        MallActivity mall = openMall("nine");
        ViewPager vp = pager(mall, R.id.vp_mall_list);
        waitFor("first page", () -> items(vp, 0).size() == 18);   // 18 goods cost 9.9 or less after the coupon
        assertEquals("9.9包邮", text(mall.findViewById(R.id.app_toolbar_mall), R.id.tv_toolbar_search));
        List<ItemModel> all = items(vp, 0);
        for (int i = 0; i < all.size(); i++) {
            assertTrue(all.get(i).getCoupon_price() <= 9.9);
            if (i > 0) assertTrue(all.get(i - 1).getCoupon_price() <= all.get(i).getCoupon_price());
        }
        // Row 17 is the last of the 18. Asking for the page after it returns nothing, so the list
        // stays at 18 and a toast says so.
        page(vp, 0).getRefreshableView().setSelection(17);
        waitFor("no more toast", () -> "亲，暂时没有了...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(18, items(vp, 0).size());

        GridView strip = mall.findViewById(R.id.gv_mall_hlist_mall);
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        // Strip position 1 selects category 1, whose page holds 3 goods at 9.9 or less.
        waitFor("女装 page", () -> frame(mall) && vp.getCurrentItem() == 1 && items(vp, 1).size() == 3);
        assertCategory(items(vp, 1), "1");
        for (ItemModel m : items(vp, 1)) assertTrue(m.getCoupon_price() <= 9.9);
    }

    @Test
    public void channelListPagesTheCurrentActionSharesAndOpensItems() throws Exception {
        // ChannelActivity reads only the shared search state, so the action is set before it is
        // built.
        setSearch("new");
        ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class, intentFor(ChannelActivity.class)).setup().get();
        PullToRefreshListView list = ch.findViewById(R.id.pull_refresh_list_search);
        ListView lv = list.getRefreshableView();
        // The adapter is null until the first answer has run on the main looper.
        waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
        View tool = ch.findViewById(R.id.app_toolbar_channel);
        assertEquals("新品首发", text(tool, R.id.tv_toolbar_title));
        long firstId = ((ItemModel) lv.getAdapter().getItem(0)).getId();

        lv.setSelection(19);
        waitFor("second page", () -> lv.getAdapter().getCount() == 40);
        // After the second page, the shared page index is 2. The pull below sets it back to 1.
        assertEquals(2, FzApplication._appSearch.getPageindex());
        lv.setSelection(0);
        waitFor("at the top", () -> !lv.canScrollList(-1));
        pull(list);
        waitFor("page 1 again", () -> lv.getAdapter().getCount() == 20 && !list.isShownHeader());
        assertEquals(1, FzApplication._appSearch.getPageindex());
        // The reloaded first page starts with the same item as before, so the refresh asked for
        // page 1 and not for page 3.
        assertEquals(firstId, ((ItemModel) lv.getAdapter().getItem(0)).getId());

        lv.performItemClick(lv.getChildAt(3), 3, 3);
        Intent item = shadowOf(ch).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(((ItemModel) lv.getAdapter().getItem(3)).getId(), item.getLongExtra("item_id", -1));

        tool.findViewById(R.id.tv_toolbar_share).performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        // The share title is built from the channel's title.
        assertEquals("【新品首发】淘宝、天猫好货随你挑", FzApplication._appShare.get_title());
        share.dismiss();

        tool.findViewById(R.id.tv_toolbar_back).performClick();
        // Back resets the shared page index to 0.
        assertEquals(0, FzApplication._appSearch.getPageindex());
        assertTrue(ch.isFinishing());
    }

    @Test
    public void channelListPastTheLastPageStepsThePageIndexBack() throws Exception {
        // The list is synchronized because the waiting loop reads it while the app's own code adds
        // to it.
        final List<Integer> asked = java.util.Collections.synchronizedList(new ArrayList<>());
        // An anonymous subclass replaces the shared state, so every page index the list sets is
        // recorded in order.
        FzApplication._appSearch = new SearchModel() {
            @Override
            public void setPageindex(int pageindex) {
                asked.add(pageindex);
                super.setPageindex(pageindex);
            }
        };
        FzApplication._appSearch.setAction("nine");
        ChannelActivity ch = Robolectric.buildActivity(ChannelActivity.class, intentFor(ChannelActivity.class)).setup().get();
        ListView lv = ((PullToRefreshListView) ch.findViewById(R.id.pull_refresh_list_search)).getRefreshableView();
        waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 18);
        assertEquals("9.9包邮", text(ch.findViewById(R.id.app_toolbar_channel), R.id.tv_toolbar_title));
        for (int i = 0; i < 18; i++) assertTrue(((ItemModel) lv.getAdapter().getItem(i)).getCoupon_price() <= 9.9);

        lv.setSelection(17);   // page 2 is empty: the index goes back to 1, the list stays
        waitFor("empty page 2 answered", () -> asked.size() == 4);
        // In 0, 1, 2, 1, the 2 is the request made at the end of the list, and the last 1 is the
        // step back after the empty answer.
        assertEquals(List.of(0, 1, 2, 1), asked);
        assertEquals(18, lv.getAdapter().getCount());
    }

    @Test
    public void channelMallPagesOnTheirWayKeepToTheirChannelAndButtonsWaitForChannels() throws Exception {
        MallActivity mall = openMall("quan");
        ViewPager vp = pager(mall, R.id.vp_mall_list);
        waitFor("first page", () -> items(vp, 0).size() == 20);
        GridView strip = mall.findViewById(R.id.gv_mall_hlist_mall);
        // The checks shared with MallTest run here against the channel mall's pager and strip.
        pageOnItsWayKeepsToItsCategory(mall, vp, strip, 2, 5, 40);
        unreadablePageIsAskedAgain(mall, vp, strip, 4, 5);

        FzData.saveData("cate_list", "");   // unreadable: no channels, no popups
        MallActivity bare = launch(intentFor(MallActivity.class));
        // Lets the bare mall's own loading end before its buttons are tried.
        settle();
        bare.findViewById(R.id.iv_show_tag_pop).performClick();
        bare.findViewById(R.id.app_toolbar_mall).findViewById(R.id.tv_toolbar_share).performClick();
        assertNull(latestPopup());
    }

    @Test
    public void channelListAfterTheBackKeyStartsAtPageOne() throws Exception {
        ChannelActivity ch = openChannel("new");
        ListView lv = firstPage(ch);
        long firstId = ((ItemModel) lv.getAdapter().getItem(0)).getId();
        lv.setSelection(19);
        waitFor("second page", () -> lv.getAdapter().getCount() == 40);
        // Unlike the toolbar back, this goes through onBackPressed while the page index stands at
        // 2.
        ch.onBackPressed();

        // opened again on the shared search state as the back key left it
        ListView again = firstPage(Robolectric.buildActivity(ChannelActivity.class, intentFor(ChannelActivity.class)).setup().get());
        // The new screen loads page 1 and not page 3: the first item matches, and the index is 1.
        assertEquals(firstId, ((ItemModel) again.getAdapter().getItem(0)).getId());
        assertEquals(1, FzApplication._appSearch.getPageindex());
    }

    @Test
    public void channelListKeepsPageOneWhenAnEarlierPageAnswersAfterAPullDown() throws Exception {
        ChannelActivity ch = openChannel("new");
        PullToRefreshListView list = ch.findViewById(R.id.pull_refresh_list_search);
        ListView lv = firstPage(ch);
        long firstId = ((ItemModel) lv.getAdapter().getItem(0)).getId();
        // Held redirects the app to a server that keeps page 2's request waiting. Closing the try
        // block releases it, waits for its answer, then stops that server.
        try (Held held = new Held()) {
            lv.setSelection(19);
            held.arrived(ch);   // page 2 waits at the hold
            lv.setSelection(0);
            waitFor("at the top", () -> !lv.canScrollList(-1));
            pull(list);
            waitFor("page 1 again", () -> lv.getAdapter().getCount() == 20 && !list.isShownHeader());
            // Page 2 now answers after the pull down has already brought back page 1.
            held.release();
        }
        // Lets the late page-2 answer run on the main looper before checking that it was dropped.
        // The list keeps 20 goods, and the index stays at 1.
        settle();
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals(firstId, ((ItemModel) lv.getAdapter().getItem(0)).getId());
        assertEquals(1, FzApplication._appSearch.getPageindex());
    }

    // ---------------------------------------------------------------- helpers

    /** As a home channel does: the launcher has cached the categories, the shared search state names the action. */
    private static MallActivity openMall(String action) throws Exception {
        // Waiting until the welcome screen starts the next activity means the categories are
        // cached before the mall opens.
        nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        setSearch(action);
        return launch(intentFor(MallActivity.class));
    }

    /** As a channel is opened: the shared search state names the action. */
    private static ChannelActivity openChannel(String action) {
        setSearch(action);
        return Robolectric.buildActivity(ChannelActivity.class, intentFor(ChannelActivity.class)).setup().get();
    }

    /** The channel list, once its first page (20 goods) is in. */
    private static ListView firstPage(ChannelActivity ch) {
        ListView lv = ((PullToRefreshListView) ch.findViewById(R.id.pull_refresh_list_search)).getRefreshableView();
        waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
        return lv;
    }

    private static void setSearch(String action) {
        // All four fields are reset because the shared state lives across tests and screens. A
        // stale category or page index would change the first request.
        FzApplication._appSearch.setCate_id(0);
        FzApplication._appSearch.setPageindex(0);
        FzApplication._appSearch.setAction(action);
        FzApplication._appSearch.setKeywords("");
    }

    /**
     * Delegates to MallTest.page, so the calls above read as page(vp, i).
     */
    private static PullToRefreshListView page(ViewPager vp, int i) {
        return MallTest.page(vp, i);
    }
}
