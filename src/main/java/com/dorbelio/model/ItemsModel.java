/*
 * Holds one category page: its index in the list, category id and name, whether it is selected,
 * and the items shown under it. ItemService.getCateList creates these with position 0 for a
 * selected placeholder and i + 1 for each JSON category.
 */
package com.dorbelio.model;

import java.io.Serializable;
import java.util.List;

public class ItemsModel implements Serializable {

    public int position;
    public long cate_id;
    public String cate_name;
    public boolean selected;
    /**
     * Stored and returned by reference, so items added to the returned list are visible through
     * this model without calling setItemList.
     */
    public List<ItemModel> itemList;

    public ItemsModel(int position, long cate_id, String cate_name, boolean selected, List<ItemModel> itemList) {
        this.position = position;
        this.cate_id = cate_id;
        this.cate_name = cate_name;
        this.selected = selected;
        this.itemList = itemList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCate_id() {
        return cate_id;
    }

    public void setCate_id(long cate_id) {
        this.cate_id = cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<ItemModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemModel> itemList) {
        this.itemList = itemList;
    }
}
