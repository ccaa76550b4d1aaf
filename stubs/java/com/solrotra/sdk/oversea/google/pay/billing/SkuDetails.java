/*
 * Stand-in for the in-app billing helper's SKU details (SkuDetails): the fields of a details JSON
 * from the store's catalogue (standin.PlayStore), as Gson writes them out.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuDetails(String detailsJson) throws JSONException {
        JSONObject json = new JSONObject(detailsJson);
        this.sku = json.optString("productId");
        this.type = json.optString("type");
        this.price = json.optString("price");
        this.priceAmountMicros = json.optLong("price_amount_micros");
        this.priceCurrencyCode = json.optString("price_currency_code");
        this.title = json.optString("title");
        this.description = json.optString("description");
    }

    String getSku() {
        return sku;
    }
}
