/*
 * Thin wrapper over one SharedPreferences file opened in private mode. Each read falls back to the
 * default it is given. Each write opens its own editor and calls apply, so the value is visible to
 * later reads at once while the disk write happens in the background.
 */
package com.solrotra.sdk.oversea.na.framework.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

/** One private SharedPreferences file, named by the caller. */
public class SPHelper {
    private final SharedPreferences sp;

    public SPHelper(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPHelper newInstance(Context context, String spName) {
        return new SPHelper(context, spName);
    }

    public String getString(String key) {
        // An absent key reads as the empty string here, never null, unless the stored value itself
        // is null.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /**
     * apply updates the in-memory map before returning, so a getString right after this sees the
     * new value even though the file is written later.
     */
    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
