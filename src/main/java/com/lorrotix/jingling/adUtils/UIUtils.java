/*
 * Converts display sizes using the context's current display metrics, read again on every call.
 */
package com.lorrotix.jingling.adUtils;

import android.content.Context;

public class UIUtils {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 60 dp at density
        // 2.75 gives 165.5 and becomes 165.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
