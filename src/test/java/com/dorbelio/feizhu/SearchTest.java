/*
 * Drives the search popup opened from the home screen's toolbar under Robolectric, checking which
 * Intent each search starts and what history it stores under the "search_log" key of FzData.
 * openPopup starts the welcome and home screens the first time it runs in a test and keeps the
 * home activity in home. On every call it clicks the toolbar search and stores the newest popup's
 * content view in popup, which type, logList and the assertions then read. History written to
 * FzData before openPopup is what the popup lists, so the order of seeding and opening matters.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.model.DictModel;
import com.dorbelio.model.ItemModel;
import com.dorbelio.service.ToolService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search popup (SearchUtils) opened from the home toolbar's 搜索. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /**
     * Null until the first openPopup of a test; later calls reuse it, so a reopened popup dims and
     * restores the same window.
     */
    private FzActivity home;
    /**
     * Replaced on every openPopup, so views looked up earlier still belong to the popup that was
     * showing when they were read.
     */
    private View popup;

    @Test
    public void typedWordIsSavedAndOpensResultsWithIt() throws Exception {
        openPopup();
        // Showing the popup dims the home window to half alpha; closing it restores 1, as checked
        // after the back button in the next test.
        assertEquals(0.5f, home.getWindow().getAttributes().alpha, 0f);
        GridView hot = popup.findViewById(R.id.gv_search_hot);
        // The hot-word grid holds 12 entries with 女装 first, while the history list starts empty.
        assertEquals(12, hot.getCount());
        assertEquals("女装", ((DictModel) hot.getItemAtPosition(0)).getsVal());
        assertEquals(0, logList().getCount());

        type("裙");
        popup.findViewById(R.id.btn_go_search).performClick();

        // The search button starts SearchActivity with the typed word under "keywords" and "def"
        // under "case".
        Intent intent = nextStarted(home);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("裙", intent.getStringExtra("keywords"));
        assertEquals("def", intent.getStringExtra("case"));
        // History is stored as a JSON list that ToolService.getDictList parses back into DictModel
        // rows; one search gives one row, and the open popup's list shows it at once.
        List<DictModel> saved = ToolService.getDictList(FzData.getData("search_log"));
        assertEquals(1, saved.size());
        assertEquals("裙", saved.get(0).getsVal());
        assertEquals(1, logList().getCount());

        // the results screen shows the server's goods for the word
        final SearchActivity results = launch(intent);
        final ListView list = ((PullToRefreshListView) results.findViewById(R.id.pull_refresh_list_search)).getRefreshableView();
        // Results arrive asynchronously, so waitFor polls until the adapter exists and holds
        // exactly the two goods expected here, each with 裙 in its title.
        waitFor("results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(((ItemModel) list.getItemAtPosition(i)).getTitle().contains("裙"));
        }
    }

    @Test
    public void emptyFieldToastsAndKeyboardSearchSavesEachWordOnce() throws Exception {
        openPopup();
        EditText bar = popup.findViewById(R.id.et_search_bar);
        popup.findViewById(R.id.btn_go_search).performClick();
        // With an empty field, both the button and the keyboard's search action only toast;
        // nothing starts and search_log stays the empty string.
        assertEquals("请填写搜索条件", ShadowToast.getTextOfLatestToast());
        // Reset so the second check cannot pass on the toast left by the button.
        ShadowToast.reset();
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请填写搜索条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("", FzData.getData("search_log"));
        assertEquals(0, logList().getCount());

        // the keyboard's search action searches and saves; a word already saved is searched but not saved again
        type("包");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("包", nextStarted(home).getStringExtra("keywords"));
        type("鞋");
        popup.findViewById(R.id.btn_go_search).performClick();
        assertEquals("鞋", nextStarted(home).getStringExtra("keywords"));
        type("包");
        popup.findViewById(R.id.btn_go_search).performClick();
        assertEquals("包", nextStarted(home).getStringExtra("keywords"));
        // After 包, 鞋 and 包 again, two rows remain in first-search order: the repeat adds no row
        // and does not move 包, and the second row's iKey is 1.
        List<DictModel> saved = ToolService.getDictList(FzData.getData("search_log"));
        assertEquals(2, saved.size());
        assertEquals("包", saved.get(0).getsVal());
        assertEquals("鞋", saved.get(1).getsVal());
        assertEquals(1, saved.get(1).getiKey());

        // the popup opened again lists the saved history
        popup.findViewById(R.id.btn_go_back).performClick();
        // The back button dismisses the popup and restores the window alpha to 1.
        assertFalse(popupWindow().isShowing());
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0f);
        // A fresh popup reads the stored history, so its row 1 is 鞋, as in storage.
        openPopup();
        assertEquals(2, logList().getCount());
        assertEquals("鞋", ((DictModel) logList().getItemAtPosition(1)).getsVal());
    }

    @Test
    public void tappedHotOrHistoryWordSearchesItWithoutSaving() throws Exception {
        // One history row is seeded before the popup opens so the history list shows it.
        FzData.saveData("search_log", "[{\"iKey\":0,\"sVal\":\"T恤\",\"iDate\":1}]");
        openPopup();
        GridView hot = popup.findViewById(R.id.gv_search_hot);
        // Tapping hot word 1 searches it and also writes it into the search bar and into
        // FzApplication._appSearch, but stores nothing: search_log keeps only the seeded row.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        Intent intent = nextStarted(home);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("男装", intent.getStringExtra("keywords"));
        assertEquals("男装", FzApplication._appSearch.getKeywords());
        assertEquals("男装", ((EditText) popup.findViewById(R.id.et_search_bar)).getText().toString());

        ListView log = logList();
        // A tapped history row behaves the same way and neither adds nor removes a row.
        log.performItemClick(log.getChildAt(0), 0, 0);
        assertEquals("T恤", nextStarted(home).getStringExtra("keywords"));
        assertEquals("T恤", FzApplication._appSearch.getKeywords());
        assertEquals(1, ToolService.getDictList(FzData.getData("search_log")).size());
        assertEquals(1, log.getCount());
    }

    @Test
    public void dropOneRowThenClearAll() throws Exception {
        // Three rows are seeded in the order 包, 鞋, 裙.
        FzData.saveData("search_log", "[{\"iKey\":0,\"sVal\":\"包\",\"iDate\":1},"
                + "{\"iKey\":1,\"sVal\":\"鞋\",\"iDate\":2},{\"iKey\":2,\"sVal\":\"裙\",\"iDate\":3}]");
        openPopup();
        final ListView log = logList();
        // Rows are laid out asynchronously; wait until all three exist so getChildAt(1) finds the
        // middle row.
        waitFor("history rows", () -> log.getChildCount() == 3);
        // The middle row's clear button removes only 鞋, from storage and from the adapter, and
        // keeps 包 before 裙.
        log.getChildAt(1).findViewById(R.id.tv_item_clear).performClick();
        List<DictModel> saved = ToolService.getDictList(FzData.getData("search_log"));
        assertEquals(2, saved.size());
        assertEquals("包", saved.get(0).getsVal());
        assertEquals("裙", saved.get(1).getsVal());
        assertEquals(2, log.getCount());

        // Clear-all sets search_log to the empty string and empties the list; a reopened popup
        // then shows nothing.
        popup.findViewById(R.id.tv_tips_search_clear).performClick();
        assertEquals("", FzData.getData("search_log"));
        assertEquals(0, log.getCount());
        popup.findViewById(R.id.btn_go_back).performClick();
        openPopup();
        assertEquals(0, logList().getCount());
    }

    /** Starts the app as a returning user (no upgrade prompt) and taps the home toolbar's 搜索. */
    private void openPopup() throws Exception {
        // Runs only the first time in a test; the welcome screen's next started Intent is the home
        // screen, which is launched here.
        if (home == null) {
            FzData.saveData("mStart", "1");
            FzData.saveData("isUpgrade", "no");
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            home = launch(nextStarted(welcome));
        }
        // Each call clicks the toolbar search again, so a closed popup is shown anew.
        home.findViewById(R.id.app_toolbar).findViewById(R.id.tv_toolbar_search).performClick();
        // The popup may appear later than the click, so wait for it to exist and be showing before
        // reading its content view.
        waitFor("search popup", () -> popupWindow() != null && popupWindow().isShowing());
        popup = popupWindow().getContentView();
    }

    /**
     * Robolectric records the latest PopupWindow on the shadow application; it is null before any
     * is shown, which the null check in openPopup covers.
     */
    private static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads from the current popup, so it must be called after openPopup.
     */
    private ListView logList() {
        return popup.findViewById(R.id.lv_search_log);
    }

    private void type(String word) {
        ((EditText) popup.findViewById(R.id.et_search_bar)).setText(word);
    }
}
