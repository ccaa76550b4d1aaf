/*
 * Stand-in for the in-app billing helper's purchase (Purchase): the purchase JSON that the Play
 * store (standin.PlayStore) hands back, with its signature and the fields read from it. Plain
 * fields, so that it survives the Gson round trip of the delivery queue.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private String orderId;
    private String sku;
    private String developerPayload;
    String token;
    private String originalJson;
    private String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.token = json.optString("purchaseToken");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
