/*
 * Static helpers that ask the package manager and activity manager about this app or another
 * package, and start activities for a package. A package lookup that fails gives a fallback ("",
 * -1 or false) instead of an exception. The two version getters share one private lookup of the
 * app's own package info.
 */
package com.solrotra.sdk.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public final class AppUtils {
    private AppUtils() {
    }

    /** The application label, or the package name when it has none. */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager and a null process list both end as "not foreground".
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Importance must be exactly foreground, and the process name must equal the package
            // name, so a process named like "pkg:remote" never counts.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string, not null, both when the lookup fails and when no version name is declared.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // -1 marks a failed lookup.
        return info == null ? -1 : info.versionCode;
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Only whether NameNotFoundException is thrown decides the answer; the returned info
            // is not used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A silent install needs system rights: this opens the package's store page instead. */
    public static void installAppSilent(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // The context may not be an activity, and starting an activity from a non-activity
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure such as no app handling the market: scheme is only logged, which stays
            // silent unless the LogUtils switch is on.
            LogUtils.e("installApp " + packageName + " failed: " + e);
        }
    }

    /** Starts the package's launcher activity; does nothing when it is not installed. */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        // Same new-task need as above; unlike installAppSilent, a failing startActivity is not
        // caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic fields, which include versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
