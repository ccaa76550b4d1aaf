/*
 * Checks text against the platform's email address pattern; null gives false.
 */
package com.solrotra.sdk.library.utils;

import android.util.Patterns;

public final class RegexUtils {
    private RegexUtils() {
    }

    public static boolean isEmail(CharSequence input) {
        return input != null && Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }
}
