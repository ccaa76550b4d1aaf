/*
 * Stand-in for the Google Play Store's in-app billing service: one in-memory store, behind both
 * billing helper stand-ins (com.google.util.IabHelper and
 * com.solrotra.sdk.oversea.google.pay.billing.IabHelper2). The user does not pay (the purchase
 * screen is cancelled) unless a test's own call to setPays(true) says so. A paid purchase carries
 * the developer payload, a unique order id, its JSON and a signature (Base64 of the JSON's SHA-256),
 * and stays owned until it is consumed. SKU details come from the small catalogue below, which is
 * also the backend stand-in's list of products and prices.
 */
package standin;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {

    /** Play's billing response codes the helpers hand on. */
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    /** The catalogue: SKU to its details JSON. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    /** Owned, unconsumed purchases: purchase token to {JSON, signature, SKU}. */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<>();
    private static boolean pays = false;
    private static int orders = 0;

    static {
        addSku("sku1", "$0.99", 990000, "60 Gems", "A pouch of 60 gems");
        addSku("sku2", "$4.99", 4990000, "330 Gems", "A chest of 330 gems");
    }

    private PlayStore() {
    }

    private static void addSku(String sku, String price, long micros, String title, String description) {
        CATALOGUE.put(sku, String.format("{\"productId\":\"%s\",\"type\":\"inapp\",\"price\":\"%s\","
                        + "\"price_amount_micros\":%d,\"price_currency_code\":\"USD\",\"title\":\"%s\","
                        + "\"description\":\"%s\"}", sku, price, micros, title, description));
    }

    /** Only a test calls this: from then on the user pays on the purchase screen. */
    public static synchronized void setPays(boolean paying) {
        pays = paying;
    }

    /** Only a test calls this: back to a user who does not pay and owns nothing. */
    public static synchronized void reset() {
        pays = false;
        OWNED.clear();
    }

    /** The details JSON of a SKU of the given type ("inapp": the catalogue has no subscriptions), or null. */
    public static synchronized String getSkuDetails(String itemType, String sku) {
        return "inapp".equals(itemType) ? CATALOGUE.get(sku) : null;
    }

    /** Whether the purchase screen may open for the SKU: OK, ITEM_UNAVAILABLE or ITEM_ALREADY_OWNED. */
    public static synchronized int checkBuy(String sku) {
        if (!CATALOGUE.containsKey(sku)) {
            return ITEM_UNAVAILABLE;
        }
        for (String[] purchase : OWNED.values()) {
            if (purchase[2].equals(sku)) {
                return ITEM_ALREADY_OWNED;
            }
        }
        return OK;
    }

    /**
     * The purchase screen: null when the user cancels, else the result data Play hands back,
     * INAPP_PURCHASE_DATA (the purchase JSON) and INAPP_DATA_SIGNATURE, and the SKU is owned.
     */
    public static synchronized Intent buy(String packageName, String sku, String payload) {
        if (!pays || checkBuy(sku) != OK) {
            return null;
        }
        orders++;
        String token = "token-" + orders + "-" + System.nanoTime();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", String.format("GPA.0000-0000-0000-%05d", orders))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
        String signature = sign(json);
        OWNED.put(token, new String[]{json, signature, sku});
        // Play's result data also carries RESPONSE_CODE; this stub puts in only the purchase JSON
        // and its signature.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** Owned purchases, each {JSON, signature, SKU}. */
    public static synchronized List<String[]> getOwned() {
        return new ArrayList<>(OWNED.values());
    }

    /** Consumes an owned purchase: OK, or ITEM_NOT_OWNED. */
    public static synchronized int consume(String purchaseToken) {
        return OWNED.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /**
     * Unlike Play, which signs the purchase JSON with the developer's RSA key, this stub gives
     * only a Base64 SHA-256 digest of the JSON, made with no key.
     */
    static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
