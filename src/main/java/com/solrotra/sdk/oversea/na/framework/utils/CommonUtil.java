/*
 * Static helper that hides the soft keyboard for a view's window.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static void hideSoftKeyboard(Context context, View view) {
        // A null context or view, or a missing input method service, makes this a silent no-op.
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
