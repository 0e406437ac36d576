/*
 * Id, name and selected flag for one entry of a choice list, built from JSON by the getCateHlist
 * methods and getRegionHlist, which may force item_selected on the current category.
 */
package com.dorbelio.model;

import java.io.Serializable;

public class HlistModel implements Serializable {
    public long item_id;
    public String item_name;
    public boolean item_selected;

    public boolean isItem_selected() {
        return item_selected;
    }

    public void setItem_selected(boolean item_selected) {
        this.item_selected = item_selected;
    }

    public HlistModel(long item_id, String item_name, boolean item_selected) {
        this.item_id = item_id;
        this.item_name = item_name;
        this.item_selected = item_selected;
    }
}
