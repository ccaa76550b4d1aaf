/*
 * Holds a purchase's user, order, amount, product and notify address, and serializes them to JSON
 * with Gson.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import com.google.gson.Gson;

/**
 * The developer payload of a Google purchase; toString gives the JSON that is read back.
 */
public class RSPayloadData {

    /**
     * Gson writes these snake_case names as keys, as in {"uid":"1","order_no":"A7"}. Renaming a
     * field changes the payload, and fields left null are omitted.
     */
    private String uid;
    private String order_no;
    private String order_amt;
    private String product_id;
    private String product_name;
    private String notify_url;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_amt(String order_amt) {
        this.order_amt = order_amt;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    @Override
    public String toString() {
        // A new Gson on each call, reading the current field values.
        return new Gson().toJson(this);
    }
}
