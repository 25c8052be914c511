package com.lorrotix.jingling.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 延时拍照选择窗口, shown under its anchor: 关闭 (0), 3秒, 5秒, 10秒.
 */
public class OptionDelayWindow {

    private static final String[] NAMES = {"关闭", "3秒", "5秒", "10秒"};
    private static final int[] SECONDS = {0, 3, 5, 10};

    private final View anchor;
    private final PopupWindow popupWindow;
    private OnDelayListener onDelayListener;

    public OptionDelayWindow(Activity activity, View anchor) {
        this.anchor = anchor;
        LinearLayout root = new LinearLayout(activity);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < NAMES.length; i++) {
            int second = SECONDS[i];
            TextView item = new TextView(activity);
            item.setText(NAMES[i]);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (onDelayListener != null) {
                    onDelayListener.onDelay(second);
                }
            });
            root.addView(item);
        }
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnDelayListener(OnDelayListener listener) {
        this.onDelayListener = listener;
    }

    public interface OnDelayListener {
        /** second: the countdown in seconds, 0 = off. */
        void onDelay(int second);
    }
}
