package com.lorrotix.jingling.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "jingling_settings";
    private static final String KEY_TAKE_PHOTO_VIBRATE = "take_photo_vibrate";
    private static final String KEY_TAKE_PHOTO_SOUND = "take_photo_sound";
    private static final String KEY_REFERENCE_LINE = "reference_line";
    private static final String KEY_SCREEN_SIZE = "screen_size";
    private static final String KEY_DAY_PREFIX = "day_list_";
    /** Entry 0: the schedule guide has not been seen yet; entries 1-7: the chosen days. */
    private static final int DAY_LIST_SIZE = 8;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Vibrate on taking a photo; off by default. */
    public static boolean getTakePhotoVibrate(Context context) {
        return prefs(context).getBoolean(KEY_TAKE_PHOTO_VIBRATE, false);
    }

    public static void saveTakePhotoVibrate(Context context, boolean vibrate) {
        prefs(context).edit().putBoolean(KEY_TAKE_PHOTO_VIBRATE, vibrate).apply();
    }

    /** Shutter and countdown sounds; on by default. */
    public static boolean getTakePhotoSound(Context context) {
        return prefs(context).getBoolean(KEY_TAKE_PHOTO_SOUND, true);
    }

    public static void saveTakePhotoSound(Context context, boolean sound) {
        prefs(context).edit().putBoolean(KEY_TAKE_PHOTO_SOUND, sound).apply();
    }

    /** Guide lines over the preview; on by default. */
    public static boolean getReferenceLineStatus(Context context) {
        return prefs(context).getBoolean(KEY_REFERENCE_LINE, true);
    }

    public static void saveReferenceLineStatus(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_REFERENCE_LINE, show).apply();
    }

    /** Preview ratio: 0 = 4:3 (the default), 1 = 16:9, 2 = 1:1. */
    public static int getScreenSize(Context context) {
        return prefs(context).getInt(KEY_SCREEN_SIZE, 0);
    }

    public static void saveScreenSize(Context context, int type) {
        prefs(context).edit().putInt(KEY_SCREEN_SIZE, type).apply();
    }

    /**
     * Always 8 entries: [0] true while the schedule guide has not been seen (default true),
     * [1]..[7] the chosen days (default false).
     */
    public static boolean[] getDayList(Context context) {
        SharedPreferences prefs = prefs(context);
        boolean[] days = new boolean[DAY_LIST_SIZE];
        for (int i = 0; i < DAY_LIST_SIZE; i++) {
            days[i] = prefs.getBoolean(KEY_DAY_PREFIX + i, i == 0);
        }
        return days;
    }

    /** Saves the first 8 entries of days, in getDayList's order. */
    public static void saveDayList(Context context, boolean[] days) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < Math.min(days.length, DAY_LIST_SIZE); i++) {
            editor.putBoolean(KEY_DAY_PREFIX + i, days[i]);
        }
        editor.apply();
    }
}
