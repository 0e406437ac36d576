package com.dorbelio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category page of a paged goods pager: its tab (position, id, name, focus), its paging and
 * query state, and the goods loaded so far. inext is true while a next-page request is in flight.
 * The goods list starts empty, so an adapter can be built on it before the first page arrives.
 */
public class VpItemModel implements Serializable {

    public int position;
    public long item_id;
    public String item_name;
    public boolean item_focus;
    public int pageindex;
    public int pagesize;
    public String keywords;
    public String action;
    public String order = "";
    public boolean inext;
    public List<ItemModel> itemList = new ArrayList<>();

    public VpItemModel(int position, long item_id, String item_name, boolean item_focus, int pageindex, int pagesize, String keywords, String action) {
        this.position = position;
        this.item_id = item_id;
        this.item_name = item_name;
        this.item_focus = item_focus;
        this.pageindex = pageindex;
        this.pagesize = pagesize;
        this.keywords = keywords;
        this.action = action;
    }

    public long getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public boolean isItem_focus() {
        return item_focus;
    }

    public void setItem_focus(boolean item_focus) {
        this.item_focus = item_focus;
    }

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getAction() {
        return action;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public boolean isInext() {
        return inext;
    }

    public void setInext(boolean inext) {
        this.inext = inext;
    }

    public List<ItemModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemModel> itemList) {
        this.itemList = itemList;
    }
}
