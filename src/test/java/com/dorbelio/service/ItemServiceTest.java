/*
 * Unit tests for ItemService's parsers, which turn category JSON and goods JSON into tab,
 * category-strip and list models, run under Robolectric. CATES holds three categories with the
 * middle one flagged selected, and good builds one goods object with every key the parser reads.
 * Tests drop or change a single key to show which inputs throw or are ignored. getVpItemList
 * builds the tabs that getList then fills page by page at a given position.
 */
package com.dorbelio.service;

import com.dorbelio.model.HlistModel;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.ItemsModel;
import com.dorbelio.model.VpItemModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemServiceTest {

    /**
     * Ids 1, 2 and 7 differ from the positions 1 to 3, so a check on id 7 at position 3 shows that
     * ids are read from the data, not counted.
     */
    private static final String CATES = "[{\"cate_id\":1,\"cate_name\":\"女装\",\"selected\":false},"
            + "{\"cate_id\":2,\"cate_name\":\"男装\",\"selected\":true},"
            + "{\"cate_id\":7,\"cate_name\":\"数码\",\"selected\":false}]";

    /** Position 0 is 全部 with id 0; category i sits at i + 1; only the asked position has focus; past the end throws. */
    @Test
    public void pagerTabsPutAllFirst() throws Exception {
        // Three categories plus the leading 全部 give 4 tabs, and position 0 is the focused one.
        List<VpItemModel> tabs = ItemService.getVpItemList(CATES, 0, "quan", "裙");
        assertEquals(4, tabs.size());
        assertEquals("全部", tabs.get(0).item_name);
        assertEquals(0, tabs.get(0).getItem_id());
        assertTrue(tabs.get(0).isItem_focus());
        for (int i = 1; i < 4; i++) assertFalse(tabs.get(i).isItem_focus());
        for (VpItemModel t : tabs) {
            assertEquals("quan", t.getAction());
            assertEquals("裙", t.getKeywords());
            // Every tab starts at page size 20, page index 0 and an empty goods list.
            assertEquals(20, t.getPagesize());
            assertEquals(0, t.getPageindex());
            assertTrue(t.getItemList().isEmpty());
        }

        // Position 3 maps to the third category, 数码 with id 7, and moves the focus away from 全部.
        tabs = ItemService.getVpItemList(CATES, 3, "tao", "");
        assertEquals(3, tabs.get(3).position);
        assertEquals(7, tabs.get(3).getItem_id());
        assertEquals("数码", tabs.get(3).item_name);
        assertTrue(tabs.get(3).isItem_focus());
        assertFalse(tabs.get(0).isItem_focus());
        // Each tab gets its own list instance, so filling one tab never shows up in another.
        assertNotSame(tabs.get(1).getItemList(), tabs.get(2).getItemList());

        // Position 4 equals the tab count, so a focus position past the end throws rather than
        // being ignored.
        assertThrows(IndexOutOfBoundsException.class, () -> ItemService.getVpItemList(CATES, 4, "tao", ""));
    }

    /** 全部 is selected only for id 0; a matching id forces selected and the server's flag stays; each category its own list. */
    @Test
    public void categoryStripAndLists() throws Exception {
        // With id 0, 全部 is selected and row 1 is not, but row 2 keeps the selected flag the server
        // sent.
        List<HlistModel> all = ItemService.getCateHlist(CATES, 0);
        assertEquals(4, all.size());
        assertEquals("全部", all.get(0).item_name);
        assertTrue(all.get(0).isItem_selected());
        assertFalse(all.get(1).isItem_selected());
        assertTrue("server flag kept", all.get(2).isItem_selected());

        // With id 7, row 3 is forced on and 全部 is off, while row 2 stays on from its server flag,
        // so two rows end up selected.
        List<HlistModel> seven = ItemService.getCateHlist(CATES, 7);
        assertFalse(seven.get(0).isItem_selected());
        assertTrue(seven.get(3).isItem_selected());
        assertTrue(seven.get(2).isItem_selected());

        // getCateList also puts 全部 first and selected, with an empty goods list.
        List<ItemsModel> lists = ItemService.getCateList(CATES);
        assertEquals(4, lists.size());
        assertTrue(lists.get(0).isSelected());
        assertTrue(lists.get(0).getItemList().isEmpty());
        assertEquals(3, lists.get(3).getPosition());
        assertEquals(7, lists.get(3).getCate_id());
        assertEquals("数码", lists.get(3).getCate_name());
        // Adding to list 1 leaves list 2 empty, so the lists are separate instances.
        lists.get(1).getItemList().add(new ItemModel());
        assertTrue(lists.get(2).getItemList().isEmpty());
    }

    /** getItem reads the first element; qprice null means no coupon; numeric strings parse; bad price or empty array throw; getItemList is all or nothing. */
    @Test
    public void oneItemAndItsCouponBranches() throws Exception {
        // Of the two goods, getItem returns only the first.
        JSONArray arr = new JSONArray().put(good(5, "B", 12, "0")).put(good(6, "C", 3, "1"));
        ItemModel item = ItemService.getItem(arr.toString());
        assertEquals(5, item.getId());
        assertEquals("B", item.getShop_type());
        assertEquals("0", item.getEms());
        // quan comes from qprice (12), price from "price" (15.5), and the coupon URL from
        // quan_url.
        assertEquals(12.0, item.getQuan(), 0);
        assertEquals(15.5, item.getPrice(), 0);
        assertEquals("http://h/page/quan/5", item.getQuanurl());

        // A JSON null qprice gives quan 0, and a price sent as the string "19.9" is parsed to
        // 19.9.
        JSONObject noCoupon = good(8, "D", 0, "1").put("qprice", JSONObject.NULL).put("price", "19.9");
        item = ItemService.getItem(new JSONArray().put(noCoupon).toString());
        assertEquals(0.0, item.getQuan(), 0);
        assertEquals(19.9, item.getPrice(), 0);

        // A non-numeric price throws, and so does an empty array, since there is no first element.
        assertThrows(Exception.class, () -> ItemService.getItem(new JSONArray().put(good(9, "C", 1, "1").put("price", "九块九")).toString()));
        assertThrows(Exception.class, () -> ItemService.getItem("[]"));

        assertEquals(2, ItemService.getItemList(arr.toString()).size());
        assertTrue(ItemService.getItemList("[]").isEmpty());
        JSONObject bad = good(3, "C", 1, "1");
        bad.remove("user_id");
        // arr now holds a third good with user_id removed, and that one element makes the whole
        // getItemList call throw.
        assertThrows("one bad element fails the list", Exception.class, () -> ItemService.getItemList(arr.put(bad).toString()));
    }

    /** A page appends to the goods at its position only; a bad page, a bad position or bad JSON leave the tabs unchanged. */
    @Test
    public void pagesAppendAtTheirPosition() throws Exception {
        // The focus position does not matter here; only the position passed to getList picks the
        // tab.
        List<VpItemModel> tabs = ItemService.getVpItemList(CATES, 2, "def", "");
        String page1 = new JSONArray().put(good(1, "C", 3, "1")).put(good(2, "B", 0, "0")).toString();
        String page2 = new JSONArray().put(good(3, "D", 5, "1")).toString();

        ItemService.getList(tabs, 2, page1);
        // Two pages at position 2 append in order (2 goods plus 1 gives 3, the last with id 3),
        // and tab 1 stays empty.
        ItemService.getList(tabs, 2, page2);
        assertEquals(3, tabs.get(2).getItemList().size());
        assertEquals(3, tabs.get(2).getItemList().get(2).getId());
        assertTrue(tabs.get(1).getItemList().isEmpty());

        JSONObject bad = good(9, "C", 1, "1");
        bad.remove("ems");
        // The first good is valid but the second lacks ems, and the valid one is not appended
        // either, so the size stays 3.
        ItemService.getList(tabs, 2, new JSONArray().put(good(8, "C", 1, "1")).put(bad).toString());
        assertEquals("nothing of a bad page is appended", 3, tabs.get(2).getItemList().size());
        // Position 9 is out of range; the same tabs come back with nothing changed.
        assertEquals(tabs, ItemService.getList(tabs, 9, page2));
        // An object where an array is expected changes nothing.
        ItemService.getList(tabs, 2, "{\"R\":\"0\"}");
        assertEquals(3, tabs.get(2).getItemList().size());

        // A tab whose list is null gets a new list, filled with page 1's 2 goods.
        tabs.get(1).setItemList(null);
        ItemService.getList(tabs, 1, page1);
        assertEquals(2, tabs.get(1).getItemList().size());
    }

    /** qprice as the text "null" (not JSON null) means no coupon in each parser, and the page is kept. */
    @Test
    public void couponPriceGivenAsTheTextNullMeansNoCoupon() throws Exception {
        // Here qprice is the four-character text null; each of the three parsers reads it as no
        // coupon and keeps the page.
        String page = new JSONArray().put(good(8, "D", 0, "1").put("qprice", "null")).toString();
        assertEquals(0.0, ItemService.getItem(page).getQuan(), 0);
        assertEquals(0.0, ItemService.getItemList(page).get(0).getQuan(), 0);
        List<VpItemModel> tabs = ItemService.getVpItemList(CATES, 0, "def", "");
        ItemService.getList(tabs, 0, page);
        assertEquals(1, tabs.get(0).getItemList().size());
    }

    /** One good with every key that ItemService reads, as the server sends it. */
    private static JSONObject good(long id, String shopType, double qprice, String ems) throws Exception {
        // Price and coupon_price are numbers, while most other values are strings; the id is added
        // to num_iid, ordid and the URLs so each built good differs.
        return new JSONObject()
                .put("id", id).put("ordid", "" + id).put("cate_id", "1").put("orig_id", "1")
                .put("num_iid", "52000000000" + id).put("title", "title " + id).put("intro", "intro")
                .put("tags", "女装").put("nick", "小店").put("sellerId", "2000000001")
                .put("pic_url", "http://h/img/goods_" + id + ".png").put("price", 15.5).put("coupon_price", 12.5)
                .put("click_url", "http://h/page/click/" + id).put("volume", "100")
                .put("coupon_start_time", "2024-01-01").put("coupon_end_time", "2024-01-31").put("pass", "1")
                .put("shop_type", shopType).put("item_url", "http://h/page/item/" + id).put("qprice", qprice)
                .put("quan_url", "http://h/page/quan/" + id).put("ems", ems).put("add_time", "2024-01-01 08:00:00")
                .put("user_id", 1L);
    }
}
