/*
 * Maps the chosen row to a countdown through SECONDS and forwards it to the listener if one is
 * set. The order of SECONDS must match the four labels passed to OptionWindow.
 */
package com.lorrotix.jingling.dialog;

import android.app.Activity;
import android.view.View;

/**
 * 延时拍照选择窗口, shown under its anchor: 关闭 (0), 3秒, 5秒, 10秒.
 */
public class OptionDelayWindow extends OptionWindow {

    private static final int[] SECONDS = {0, 3, 5, 10};

    private OnDelayListener onDelayListener;

    public OptionDelayWindow(Activity activity, View anchor) {
        super(activity, anchor, new String[]{"关闭", "3秒", "5秒", "10秒"});
    }

    @Override
    void onChoose(int index) {
        if (onDelayListener != null) {
            // For example, tapping 5秒 gives index 2 and calls onDelay(5).
            onDelayListener.onDelay(SECONDS[index]);
        }
    }

    public void show() {
        showUnderAnchor();
    }

    public void setOnDelayListener(OnDelayListener listener) {
        this.onDelayListener = listener;
    }

    public interface OnDelayListener {
        /** second: the countdown in seconds, 0 = off. */
        void onDelay(int second);
    }
}
