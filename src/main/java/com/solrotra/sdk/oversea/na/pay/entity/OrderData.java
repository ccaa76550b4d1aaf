/*
 * Bundles one order's CCHData, a string map of trade fields, an order number and a device string
 * into a bean; toString emits it as JSON through Gson, with the CCHData nested as an object.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class OrderData {

    /**
     * CCH信息
     */
    private CCHData cch_data;

    private Map<String, String> trade_data;
    /**
     * Rastar订单id
     */
    private String r_order_no;

    private String device;

    public CCHData getCch_data() {
        return cch_data;
    }

    public void setCch_data(CCHData cch_data) {
        this.cch_data = cch_data;
    }

    public Map<String, String> getTrade_data() {
        // When no map has been set, each call returns a new empty HashMap that is not stored, so
        // entries put into it are lost; use setTrade_data to keep values.
        if (trade_data == null) {
            return new HashMap<>();
        }
        return trade_data;
    }

    public void setTrade_data( Map<String, String> trade_data ) {
        this.trade_data = trade_data;
    }

    public String getR_order_no() {
        return r_order_no;
    }

    public void setR_order_no( String r_order_no ) {
        this.r_order_no = r_order_no;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice( String device ) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Gson reads the field itself rather than the getter, so a null trade_data is left out of
        // the JSON instead of appearing as an empty map.
        return new Gson().toJson(this);
    }
}
