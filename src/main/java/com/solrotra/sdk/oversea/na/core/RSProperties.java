/*
 * A process-wide key-value store of SDK settings, held in memory and saved as one JSON string
 * under a single key in the "rs_sdk_config" store. loadProperties merges the saved JSON into the
 * map once, and saveProperties writes the whole map back. The typed setters and getters work on
 * the map under its lock. Every typed getter reads the value's string form through getString and
 * parses it, so a value stored with one type can be read as another.
 */
package com.solrotra.sdk.oversea.na.core;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RSProperties {
    private static final String savedPropertiesKey = "savedProperties";
    public static final String SAVE_USER_INFO_TO_SDCARD = "saveUserInfoToSDCard";

    private static RSProperties instance = null;
    private final Map<String, Object> properties;
    /**
     * Set only after a successful parse. An empty store or malformed JSON leaves it false, so a
     * later call tries again.
     */
    private boolean loaded;

    public static RSProperties getInstance() {
        synchronized (RSProperties.class) {
            if (instance == null) {
                instance = new RSProperties();
            }
            return instance;
        }
    }

    private RSProperties() {
        properties = new HashMap<>(0);
        loaded = false;
    }

    public void loadProperties(Context context) {
        if (loaded) return;
        SPHelper sp = SPHelper.newInstance(context, "rs_sdk_config");
        String savedJson = sp.getString(savedPropertiesKey, "");
        if (TextUtils.isEmpty(savedJson)) return;
        LogUtils.d("Loading properties...");
        try {
            JSONObject jo = new JSONObject(savedJson);
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!TextUtils.isEmpty(key)) {
                    // A saved value replaces any in-memory entry with the same key. Keys set
                    // before loading that are absent from the JSON are kept, and empty keys are
                    // skipped.
                    properties.put(key, jo.opt(key));
                }
            }
            loaded = true;
        } catch (JSONException e) {
            LogUtils.e("Failed to load properties!\n" + e.getLocalizedMessage());
        }
    }

    public void saveProperties(Context context) {
        SPHelper sp = SPHelper.newInstance(context, "rs_sdk_config");
        synchronized (properties) {
            // Writes the current map whether or not loading has happened. Saving before
            // loadProperties therefore replaces the stored set with only the keys held in memory.
            sp.put(savedPropertiesKey, new JSONObject(properties).toString());
        }
    }

    public synchronized void set(String k, int v) {
        synchronized (properties) {
            properties.put(k, v);
        }
    }

    public synchronized void set(String k, long v) {
        synchronized (properties) {
            properties.put(k, v);
        }
    }

    public synchronized void set(String k, String v) {
        synchronized (properties) {
            properties.put(k, v);
        }
    }

    public synchronized void set(String k, boolean v) {
        synchronized (properties) {
            properties.put(k, v);
        }
    }

    public synchronized int getInt(String k, int df) {
        synchronized (properties) {
            if (properties.get(k) != null) {
                // Parses the string form, so a stored "12" yields 12, while a stored boolean true
                // throws NumberFormatException.
                df = Integer.valueOf(getString(k, String.valueOf(df)));
            }
            return df;
        }
    }

    public synchronized long getLong(String k, long df) {
        synchronized (properties) {
            if (properties.get(k) != null) {
                df = Long.valueOf(getString(k, String.valueOf(df)));
            }
            return df;
        }
    }

    public synchronized String getString(String k, String df) {
        synchronized (properties) {
            Object v = properties.get(k);
            if (v != null) {
                df = String.valueOf(v);
            }
            return df;
        }
    }

    public synchronized boolean getBoolean(String k, boolean df) {
        synchronized (properties) {
            if (properties.get(k) != null) {
                // Boolean.valueOf is true only for "true" in any letter case, so a stored "TRUE"
                // yields true and a stored int 1 yields false.
                df = Boolean.valueOf(getString(k, String.valueOf(df)));
            }
            return df;
        }
    }
}
