/*
 * Holds one order waiting for a status check: the order id and how many times it has been queried
 * so far. The analyzer serializes it with Gson, and toString uses the same JSON form.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

import com.google.gson.Gson;

/**
 * 待查询订单数据
 */
public class OrderBill {
    private String orderId;
    private int times;

    public OrderBill(String orderId, int times) {
        this.orderId = orderId;
        this.times = times;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
