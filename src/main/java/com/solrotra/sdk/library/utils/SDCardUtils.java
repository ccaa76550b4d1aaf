package com.solrotra.sdk.library.utils;

import android.os.Environment;

import java.io.File;

/** External storage, where the SDK keeps copies of its data that outlive a reinstall. */
public final class SDCardUtils {
    private SDCardUtils() {
    }

    /**
     * Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY gives false.
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The storage root, with a trailing separator. */
    public static String getDataPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /** The SDK's own folder on the storage, with a trailing separator. */
    public static String getShareDataPath() {
        // Kept outside the app's own folders so the copies outlive a reinstall; check
        // isSDCardEnable first.
        return getDataPath() + "rsdk" + File.separator;
    }
}
