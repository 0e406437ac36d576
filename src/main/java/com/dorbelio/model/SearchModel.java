/*
 * One mutable instance is shared by every page, so a value set by one page stays for the next
 * until something overwrites it; starting a fresh search means resetting each field the caller
 * does not set itself.
 */
package com.dorbelio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared search state held in FzApplication._appSearch: keywords, category, paging, channel action
 * and sort order of the current list, plus the popup's hot words and saved history.
 */
public class SearchModel implements Serializable {

    public String keywords = "";
    public long cate_id;
    /**
     * pageindex and cate_id start at 0, while keywords, action and order start non-null.
     */
    public int pageindex;
    /**
     * Starts at 20 and has no setter, so changing the page size means writing this field directly.
     */
    public int pagesize = 20;
    public String action = "";
    public String order = "";
    public List<DictModel> hotList = new ArrayList<>();
    public List<DictModel> logList = new ArrayList<>();

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getCate_id() {
        return cate_id;
    }

    public void setCate_id(long cate_id) {
        this.cate_id = cate_id;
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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public List<DictModel> getHotList() {
        return hotList;
    }

    /**
     * Keeps the list given, not a copy, so later changes by the caller show here; null is stored
     * as well, replacing the empty list.
     */
    public void setHotList(List<DictModel> hotList) {
        this.hotList = hotList;
    }

    public List<DictModel> getLogList() {
        return logList;
    }

    public void setLogList(List<DictModel> logList) {
        this.logList = logList;
    }
}
