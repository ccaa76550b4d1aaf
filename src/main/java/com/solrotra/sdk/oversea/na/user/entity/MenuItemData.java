/*
 * Plain holder for one menu entry: its address, tag, display type, two icons, label and sort
 * order.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * One item of the float window's menus (read with Gson).
 */
public class MenuItemData {

    /**
     * Gson matches JSON keys to these field names, so display_type and the others must keep their
     * exact spelling.
     */
    private String url;
    private String tag;
    private String display_type;
    private String ext_icon;
    private String ext_a_icon;
    private String show_name;
    /**
     * Stays 0 when the JSON has no order.
     */
    private int order;

    public MenuItemData() {
    }

    /**
     * A label-only item: every other field stays null and order stays 0.
     */
    public MenuItemData(String show_name) {
        this.show_name = show_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public String getExt_icon() {
        return ext_icon;
    }

    public String getExt_a_icon() {
        return ext_a_icon;
    }

    public String getShow_name() {
        return show_name;
    }

    public int getOrder() {
        return order;
    }
}
