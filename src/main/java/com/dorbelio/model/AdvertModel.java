/*
 * Holds one advert's image URL, type and link; ToolService.getAdvList fills it from JSON.
 */
package com.dorbelio.model;

public class AdvertModel {

    /**
     * Every field starts as an empty string, so the getters return "" rather than null until a
     * setter stores something else.
     */
    String sImage = "";
    String sType = "";
    String sLink = "";

    public String getsImage() {
        return sImage;
    }

    public void setsImage(String sImage) {
        this.sImage = sImage;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public String getsLink() {
        return sLink;
    }

    public void setsLink(String sLink) {
        this.sLink = sLink;
    }
}
