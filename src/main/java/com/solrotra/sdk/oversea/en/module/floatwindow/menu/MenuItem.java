/*
 * Holds one floating-menu entry: a type from the MENU_TYPE constants, a selected flag that starts
 * false, and its MenuItemData, each changeable through its setter.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.menu;

import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;

/**
 * 菜单子项
 */
public class MenuItem {

    /**
     * Type values run from 1 to 5; the constructor and setType accept any int without checking it
     * against them.
     */
    public static final int MENU_TYPE_ACCOUNT = 1;
    public static final int MENU_TYPE_GIFT = 2;
    public static final int MENU_TYPE_CUSTOMER_SERVICE = 3;
    public static final int MENU_TYPE_MORE = 4;
    public static final int MENU_TYPE_WEB = 5;

    /** 菜单类别 */
    private int type;
    /** 是否选中 */
    private boolean selected = false;
    /** 菜单信息 */
    private MenuItemData data;

    public MenuItem(int type, MenuItemData data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MenuItemData getData() {
        return data;
    }

    public void setData(MenuItemData data) {
        this.data = data;
    }
}
