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
 * 屏幕比例选择窗口, shown under its anchor: 4:3 (type 0), 16:9 (type 1), 1:1 (type 2).
 */
public class OptionScaleWindow {

    private static final String[] NAMES = {"4:3", "16:9", "1:1"};

    private final View anchor;
    private final PopupWindow popupWindow;
    private final TextView[] items = new TextView[NAMES.length];
    private OnScaleListener onScaleListener;

    public OptionScaleWindow(Activity activity, View anchor) {
        this.anchor = anchor;
        LinearLayout root = new LinearLayout(activity);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < NAMES.length; i++) {
            int type = i;
            TextView item = new TextView(activity);
            item.setText(NAMES[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (onScaleListener != null) {
                    onScaleListener.onScale(type);
                }
            });
            items[i] = item;
            root.addView(item);
        }
    }

    /** Shows the choices under the anchor, with currentType marked. */
    public void show(int currentType) {
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i == currentType);
            items[i].setTextColor(i == currentType ? 0xFFFFC107 : Color.WHITE);
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.onScaleListener = listener;
    }

    public interface OnScaleListener {
        void onScale(int type);
    }
}
