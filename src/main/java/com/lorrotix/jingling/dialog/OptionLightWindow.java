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

import androidx.annotation.Nullable;

/**
 * 灯光选择窗口, shown under its anchor: 开 (true), 关 (false), 自动 (null).
 */
public class OptionLightWindow {

    private static final String[] NAMES = {"开", "关", "自动"};
    private static final Boolean[] VALUES = {Boolean.TRUE, Boolean.FALSE, null};

    private final View anchor;
    private final PopupWindow popupWindow;
    private OnLightListener onLightListener;

    public OptionLightWindow(Activity activity, View anchor) {
        this.anchor = anchor;
        LinearLayout root = new LinearLayout(activity);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < NAMES.length; i++) {
            Boolean value = VALUES[i];
            TextView item = new TextView(activity);
            item.setText(NAMES[i]);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (onLightListener != null) {
                    onLightListener.onLight(value);
                }
            });
            root.addView(item);
        }
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnLightListener(OnLightListener listener) {
        this.onLightListener = listener;
    }

    public interface OnLightListener {
        /** isOpen: true 开, false 关, null 自动. */
        void onLight(@Nullable Boolean isOpen);
    }
}
