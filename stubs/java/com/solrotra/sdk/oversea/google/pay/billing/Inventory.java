/*
 * Stand-in for the in-app billing helper's inventory (Inventory): the owned, unconsumed purchases
 * and the SKU details that one query of the store (standin.PlayStore) returned.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
