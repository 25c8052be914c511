package com.lorrotix.jingling.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** A short toast with the text. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
