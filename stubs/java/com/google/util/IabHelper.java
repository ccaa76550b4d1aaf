/*
 * Stand-in for the game's in-app billing helper (com.google.util.IabHelper), used only to look up
 * SKU prices. It asks the in-memory store standin.PlayStore instead of the Play Store's billing
 * service; setup always succeeds.
 */
package com.google.util;

import android.content.Context;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import standin.PlayStore;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    private boolean setupDone = false;

    /** No public key is checked here: the store's purchases are not verified locally. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /** The details JSON of each listed SKU of the type that the store sells, as a JSON array. */
    public String querySkuDetails(String itemType, List<String> skus) throws RemoteException, JSONException {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        JSONArray details = new JSONArray();
        for (String sku : skus) {
            String json = PlayStore.getSkuDetails(itemType, sku);
            if (json != null) {
                details.put(new JSONObject(json));
            }
        }
        return details.toString();
    }

    public void dispose() {
        setupDone = false;
    }
}
