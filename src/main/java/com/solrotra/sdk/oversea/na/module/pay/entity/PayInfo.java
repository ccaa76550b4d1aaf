/*
 * Carries one purchase as plain strings (goods, amount, order, role, server and currency) together
 * with a map of named int extras. Each string field starts null and is filled through its setter.
 * The extras are read back with a default supplied by the caller.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game pays for.
 */
public class PayInfo {

    private String goodsName;
    private String goodsDesc;
    /**
     * The amount is kept as a string; nothing here parses it or checks its format.
     */
    private String money;
    private String orderId;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String currency;
    /**
     * Keys are unique, so a second put with the same key replaces the earlier value. HashMap also
     * accepts a null key.
     */
    private final Map<String, Integer> intExtras = new HashMap<>();

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void putIntExtra(String key, int value) {
        intExtras.put(key, value);
    }

    public int getIntExtra(String key, int defaultValue) {
        // get returns null both for a missing key and for a null key that was never put.
        Integer value = intExtras.get(key);
        // The null check comes before unboxing, which would otherwise throw NullPointerException.
        // After putIntExtra("k", 3), getIntExtra("k", 0) is 3 and getIntExtra("x", -1) is -1.
        return value == null ? defaultValue : value;
    }
}
