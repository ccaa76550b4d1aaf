/*
 * Holds a product value, an environment value and two URLs, one for order notification and one for
 * order checking, as a plain bean with a getter and setter for each field; toString renders the
 * object as JSON through Gson.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import com.google.gson.Gson;

public class CCHData {

    /**
     * CCH对应的产品值
     */
    private String product_id;
    /**
     * CCH环境值
     */
    private String env;
    /**
     * 询单通知接口
     */
    private String notify_url;
    /**
     * 询单查询接口
     */
    private String check_bills_url;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url( String notify_url ) {
        this.notify_url = notify_url;
    }

    public String getCheck_bills_url() {
        return check_bills_url;
    }

    public void setCheck_bills_url( String check_bills_url ) {
        this.check_bills_url = check_bills_url;
    }


    @Override
    public String toString() {
        // Gson reads the fields directly and uses their declared names as JSON keys, so renaming a
        // field changes the key in this output.
        return new Gson().toJson(this);
    }
}
