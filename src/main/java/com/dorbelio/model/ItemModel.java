/*
 * Plain data holder with public fields plus accessors, so code may read and write either way.
 * Being Serializable with only primitive and String fields, a whole item can travel in an Intent
 * extra or a Bundle. No serialVersionUID is declared, so Java derives one from the class shape;
 * adding, removing or retyping a field changes it, and copies serialized before then no longer
 * load.
 */
package com.dorbelio.model;

import java.io.Serializable;

/**
 * One goods entry as ItemService reads it from the server: ids, texts, shop type (C, B or D), prices,
 * coupon (quan is its value, 0 without one; quanurl its page), ems "1" for free shipping, trade links.
 */
public class ItemModel implements Serializable {

    /**
     * Until set, String fields are null and numeric fields are 0, so a check on any field must
     * allow for the unset value.
     */
    public long id;
    public String ordid;
    /**
     * A String here, while SearchModel.cate_id is a long, so matching the two needs a parse or a
     * format.
     */
    public String cate_id;
    public String orig_id;
    public String num_iid;
    public String title;
    public String intro;
    public String tags;
    public String nick;
    public String sellerId;
    public String pic_url;
    /**
     * Arithmetic in double can print rounding tails: 19.9 - 10.0 prints 9.899999999999999, so
     * format amounts for display.
     */
    public double price;
    public double coupon_price;
    public String click_url;
    /**
     * Text, not a number: compared as strings, "9" sorts after "10", so parse it before ordering
     * by it.
     */
    public String volume;
    public String coupon_start_time;
    public String coupon_end_time;
    public String pass;
    public String shop_type;
    public String item_url;
    public double quan;
    public String quanurl;
    /**
     * Only the exact text "1" means free shipping, and an unset ems is null, so "1".equals(ems)
     * tests it without a null check.
     */
    public String ems;
    public String add_time;
    public long user_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This setter and those for cate_id, orig_id, intro, tags, nick, sellerId, click_url, pass,
     * the coupon times and add_time have no getter; those values are read from the public fields.
     */
    public void setOrdid(String ordid) {
        this.ordid = ordid;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setOrig_id(String orig_id) {
        this.orig_id = orig_id;
    }

    public String getNum_iid() {
        return num_iid;
    }

    public void setNum_iid(String num_iid) {
        this.num_iid = num_iid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(double coupon_price) {
        this.coupon_price = coupon_price;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setCoupon_start_time(String coupon_start_time) {
        this.coupon_start_time = coupon_start_time;
    }

    public void setCoupon_end_time(String coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getItem_url() {
        return item_url;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public double getQuan() {
        return quan;
    }

    public void setQuan(double quan) {
        this.quan = quan;
    }

    public String getQuanurl() {
        return quanurl;
    }

    public void setQuanurl(String quanurl) {
        this.quanurl = quanurl;
    }

    public String getEms() {
        return ems;
    }

    public void setEms(String ems) {
        this.ems = ems;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
