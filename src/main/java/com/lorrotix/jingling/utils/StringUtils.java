/*
 * Formats a duration in seconds as zero-padded minutes and seconds; minutes are not capped, so
 * 3600 gives "60:00".
 */
package com.lorrotix.jingling.utils;

import java.util.Locale;

public class StringUtils {

    /** Seconds as "mm:ss", e.g. 65 → "01:05", 0 → "00:00". */
    public static String getRecordTimeText(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
