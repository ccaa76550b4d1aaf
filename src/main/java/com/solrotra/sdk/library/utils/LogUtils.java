package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log. Every level is written through android.util.Log only while sLogSwitch is on;
 * the one-argument forms use the global tag.
 */
public final class LogUtils {
    /** The master switch: Builder.setLogSwitch and a server-flagged test device set it. */
    public static boolean sLogSwitch = false;
    private static String sGlobalTag = "LogUtils";
    /**
     * These three switches are stored and shown by toString, but no logging method here reads
     * them.
     */
    private static boolean sLog2FileSwitch = false;
    private static boolean sLogHeadSwitch = true;
    private static boolean sBorderSwitch = true;

    private LogUtils() {
    }

    public static void d(String msg) {
        d(sGlobalTag, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogSwitch) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(sGlobalTag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogSwitch) Log.e(tag, String.valueOf(msg));
    }

    /**
     * Reads sGlobalTag directly, so a later setGlobalTag applies here too.
     */
    public static void w(String msg) {
        if (sLogSwitch) Log.w(sGlobalTag, String.valueOf(msg));
    }

    /** Each setter applies its setting at once; there is no build step. */
    public static class Builder {
        /**
         * The context is not used.
         */
        public Builder(Context context) {
        }

        public Builder setLogSwitch(boolean logSwitch) {
            sLogSwitch = logSwitch;
            return this;
        }

        /**
         * Affects every later one-argument call, because the tag is static.
         */
        public Builder setGlobalTag(String tag) {
            sGlobalTag = tag;
            return this;
        }

        public Builder setLog2FileSwitch(boolean log2FileSwitch) {
            sLog2FileSwitch = log2FileSwitch;
            return this;
        }

        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            sLogHeadSwitch = logHeadSwitch;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            sBorderSwitch = borderSwitch;
            return this;
        }

        @Override
        public String toString() {
            return "LogUtils: switch=" + sLogSwitch + ", tag=" + sGlobalTag + ", file=" + sLog2FileSwitch
                    + ", head=" + sLogHeadSwitch + ", border=" + sBorderSwitch;
        }
    }
}
