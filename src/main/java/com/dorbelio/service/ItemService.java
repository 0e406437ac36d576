/*
 * Converts JSON array strings from the server into the lists that category tabs and item pages
 * use. getVpItemList and getCateList put a catch-all entry at index 0 and each JSON category at i
 * + 1, and getCateHlist marks which category is selected. getItem, getItemList and getList turn
 * item objects into ItemModel, with getList appending them to one page of an existing list. The
 * three item parsers read the same keys, so a change to the server fields must be made in all
 * three. Every method except getList lets JSON errors reach the caller.
 */
package com.dorbelio.service;

import android.util.Log;

import com.dorbelio.model.HlistModel;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.ItemsModel;
import com.dorbelio.model.VpItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemService {

    /**
     * Builds one tab per category after a leading entry with id 0, then marks the tab at _position
     * as focused. _position must be from 0 to the number of JSON categories, or get throws.
     * Example: two categories and _position 2 give three tabs with the second category focused.
     * Every tab gets the same _keywords, _action and the constructor values 0 and 20.
     */
    public static List<VpItemModel> getVpItemList(String jsonString, int _position, String _action, String _keywords) throws Exception {

        List<VpItemModel> _vpList = new ArrayList<VpItemModel>();
        _vpList.add(new VpItemModel(0, 0, "全部", false, 0, 20, _keywords, _action));

        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // i + 1 keeps each tab's first argument equal to its index in _vpList after the
            // leading entry.
            VpItemModel _vpModel = new VpItemModel(i + 1, jsonObject.getLong("cate_id"), jsonObject.getString("cate_name"), false, 0, 20, _keywords, _action);
            _vpList.add(_vpModel);
        }

        _vpList.get(_position).setItem_focus(true);
        return _vpList;
    }

    /**
     * Returns a leading entry with id 0 followed by each JSON category, keeping the JSON's own
     * selected flag and forcing it true when cate_id equals _cate_id. Example: _cate_id 5 over
     * categories 3 and 5, both unselected in the JSON, leaves 3 unselected and selects 5; _cate_id
     * 0 selects the leading entry.
     */
    public static List<HlistModel> getCateHlist(String jsonString, long _cate_id) throws Exception {

        List<HlistModel> hlist = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);

        if (_cate_id == 0) {
            hlist.add(new HlistModel(0, "全部", true));
        } else {
            hlist.add(new HlistModel(0, "全部", false));
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HlistModel myInfo = new HlistModel(
                    jsonObject.getLong("cate_id"),
                    jsonObject.getString("cate_name"),
                    jsonObject.getBoolean("selected")
            );

            if (myInfo.item_id == _cate_id)
                myInfo.setItem_selected(true);

            hlist.add(myInfo);
        }
        return hlist;
    }

    public static List<ItemsModel> getCateList(String _result) throws Exception {
        List<ItemsModel> _itemsList = new ArrayList<ItemsModel>();

        // Placeholder at position 0, selected, with an empty list. JSON categories follow at
        // position i + 1.
        _itemsList.add(new ItemsModel(0, 0, "", true, new ArrayList<ItemModel>()));

        JSONArray jsonArray = new JSONArray(_result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // A fresh list for each category keeps items added to one page out of the others.
            List<ItemModel> _itemList = new ArrayList<>();
            ItemsModel _model = new ItemsModel(i + 1, jsonObject.getLong("cate_id"), jsonObject.getString("cate_name"), false, _itemList);
            _itemsList.add(_model);
        }

        return _itemsList;
    }

    /**
     * Parses only the first object of the array; an empty array makes getJSONObject(0) throw, and
     * any missing key throws as well.
     */
    public static ItemModel getItem(String result) throws Exception {
        JSONArray dataArray = new JSONArray(result);
        JSONObject jsonObject = dataArray.getJSONObject(0);
        ItemModel myInfo = new ItemModel();

        myInfo.setId(jsonObject.getLong("id"));
        myInfo.setOrdid(jsonObject.getString("ordid"));
        myInfo.setCate_id(jsonObject.getString("cate_id"));
        myInfo.setOrig_id(jsonObject.getString("orig_id"));
        myInfo.setNum_iid(jsonObject.getString("num_iid"));
        myInfo.setTitle(jsonObject.getString("title"));
        myInfo.setIntro(jsonObject.getString("intro"));
        myInfo.setTags(jsonObject.getString("tags"));
        myInfo.setNick(jsonObject.getString("nick"));
        myInfo.setSellerId(jsonObject.getString("sellerId"));
        myInfo.setPic_url(jsonObject.getString("pic_url"));
        myInfo.setPrice(jsonObject.getDouble("price"));
        myInfo.setCoupon_price(jsonObject.getDouble("coupon_price"));
        myInfo.setClick_url(jsonObject.getString("click_url"));
        myInfo.setVolume(jsonObject.getString("volume"));
        myInfo.setCoupon_start_time(jsonObject.getString("coupon_start_time"));
        myInfo.setCoupon_end_time(jsonObject.getString("coupon_end_time"));
        myInfo.setPass(jsonObject.getString("pass"));
        myInfo.setShop_type(jsonObject.getString("shop_type"));
        myInfo.setItem_url(jsonObject.getString("item_url"));
        // A qprice whose string form is "null", which getString returns for a JSON null, is stored
        // as 0.0, because getDouble would throw on it.
        myInfo.setQuan(!"null".equals(jsonObject.getString("qprice")) ? jsonObject.getDouble("qprice") : 0.0);
        myInfo.setQuanurl(jsonObject.getString("quan_url"));
        myInfo.setEms(jsonObject.getString("ems"));
        myInfo.setAdd_time(jsonObject.getString("add_time"));
        myInfo.setUser_id(jsonObject.getLong("user_id"));

        return myInfo;
    }

    /**
     * Parses result into items and appends them to the page at position, changing and returning
     * the same itemsList. Every exception, including a position outside the list, is caught and
     * logged, and itemsList then comes back unchanged, because the page is touched only after the
     * whole array has parsed. Example: a page holding 20 items plus a result of 20 ends with 40; a
     * page whose list is null takes the new list itself.
     */
    public static List<VpItemModel> getList(List<VpItemModel> itemsList, int position, String result) throws Exception {
        try {
            List<ItemModel> myList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ItemModel myInfo = new ItemModel();

                myInfo.setId(jsonObject.getLong("id"));
                myInfo.setOrdid(jsonObject.getString("ordid"));
                myInfo.setCate_id(jsonObject.getString("cate_id"));
                myInfo.setOrig_id(jsonObject.getString("orig_id"));
                myInfo.setNum_iid(jsonObject.getString("num_iid"));
                myInfo.setTitle(jsonObject.getString("title"));
                myInfo.setIntro(jsonObject.getString("intro"));
                myInfo.setTags(jsonObject.getString("tags"));
                myInfo.setNick(jsonObject.getString("nick"));
                myInfo.setSellerId(jsonObject.getString("sellerId"));
                myInfo.setPic_url(jsonObject.getString("pic_url"));
                myInfo.setPrice(jsonObject.getDouble("price"));
                myInfo.setCoupon_price(jsonObject.getDouble("coupon_price"));
                myInfo.setClick_url(jsonObject.getString("click_url"));
                myInfo.setVolume(jsonObject.getString("volume"));
                myInfo.setCoupon_start_time(jsonObject.getString("coupon_start_time"));
                myInfo.setCoupon_end_time(jsonObject.getString("coupon_end_time"));
                myInfo.setPass(jsonObject.getString("pass"));
                myInfo.setShop_type(jsonObject.getString("shop_type"));
                myInfo.setItem_url(jsonObject.getString("item_url"));
                myInfo.setQuan(!"null".equals(jsonObject.getString("qprice")) ? jsonObject.getDouble("qprice") : 0.0);
                myInfo.setQuanurl(jsonObject.getString("quan_url"));
                myInfo.setEms(jsonObject.getString("ems"));
                myInfo.setAdd_time(jsonObject.getString("add_time"));
                myInfo.setUser_id(jsonObject.getLong("user_id"));

                myList.add(myInfo);
            }

            // Append the parsed items to the page at the given position
            if (myList != null) {
                if (itemsList.get(position) != null) {
                    List<ItemModel> _itemList = itemsList.get(position).getItemList();
                    if (_itemList == null) {
                        itemsList.get(position).setItemList(myList);
                    } else {
                        // addAll changes the page's list in place; setItemList then stores that
                        // same list again.
                        _itemList.addAll(myList);
                        itemsList.get(position).setItemList(_itemList);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LIST_ERROR", e.getMessage());
        }
        return itemsList;
    }

    /**
     * Same mapping as getList, but returns the parsed items without attaching them; the first
     * object with a missing key aborts the whole call with an exception.
     */
    public static List<ItemModel> getItemList(String result) throws Exception {
        List<ItemModel> myList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ItemModel myInfo = new ItemModel();

            myInfo.setId(jsonObject.getLong("id"));
            myInfo.setOrdid(jsonObject.getString("ordid"));
            myInfo.setCate_id(jsonObject.getString("cate_id"));
            myInfo.setOrig_id(jsonObject.getString("orig_id"));
            myInfo.setNum_iid(jsonObject.getString("num_iid"));
            myInfo.setTitle(jsonObject.getString("title"));
            myInfo.setIntro(jsonObject.getString("intro"));
            myInfo.setTags(jsonObject.getString("tags"));
            myInfo.setNick(jsonObject.getString("nick"));
            myInfo.setSellerId(jsonObject.getString("sellerId"));
            myInfo.setPic_url(jsonObject.getString("pic_url"));
            myInfo.setPrice(jsonObject.getDouble("price"));
            myInfo.setCoupon_price(jsonObject.getDouble("coupon_price"));
            myInfo.setClick_url(jsonObject.getString("click_url"));
            myInfo.setVolume(jsonObject.getString("volume"));
            myInfo.setCoupon_start_time(jsonObject.getString("coupon_start_time"));
            myInfo.setCoupon_end_time(jsonObject.getString("coupon_end_time"));
            myInfo.setPass(jsonObject.getString("pass"));
            myInfo.setShop_type(jsonObject.getString("shop_type"));
            myInfo.setItem_url(jsonObject.getString("item_url"));
            myInfo.setQuan(!"null".equals(jsonObject.getString("qprice")) ? jsonObject.getDouble("qprice") : 0.0);
            myInfo.setQuanurl(jsonObject.getString("quan_url"));
            myInfo.setEms(jsonObject.getString("ems"));
            myInfo.setAdd_time(jsonObject.getString("add_time"));
            myInfo.setUser_id(jsonObject.getLong("user_id"));

            myList.add(myInfo);
        }
        return myList;
    }
}
