/*
 * Converts dp to whole pixels using the screen density.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;

public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5
        // px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
