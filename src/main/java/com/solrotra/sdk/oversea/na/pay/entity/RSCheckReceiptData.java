/*
 * Carries two order numbers and a consume code as a bean that serializes itself to JSON with Gson.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import com.google.gson.Gson;

public class RSCheckReceiptData {

    private String r_order_no;
    private String g_order_no;
    /**
     * Starts at 500 rather than zero, so an object whose code is never set still reports and
     * serializes 500.
     */
    private int consume_code = 500;

    public String getR_order_no() {
        return r_order_no;
    }

    public void setR_order_no(String r_order_no) {
        this.r_order_no = r_order_no;
    }

    public String getG_order_no() {
        return g_order_no;
    }

    public void setG_order_no(String g_order_no) {
        this.g_order_no = g_order_no;
    }

    public int getConsume_code() {
        return consume_code;
    }

    public void setConsume_code( int consume_code ) {
        this.consume_code = consume_code;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
