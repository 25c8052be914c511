/*
 * Subclasses pass their labels to the constructor, which builds one TextView per label in a
 * horizontal LinearLayout inside a focusable PopupWindow; subclasses then call showUnderAnchor to
 * open it. A tap dismisses the popup first and then calls onChoose with the label's index.
 * Subclasses must map indexes to values in the same order as their labels.
 */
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
import com.lorrotix.jingling.adUtils.UIUtils;

/**
 * A row of choices in a popup under its anchor; a tap closes it and hands the choice's index to onChoose.
 */
abstract class OptionWindow {

    private final View anchor;
    private final PopupWindow popupWindow;
    /**
     * Package-visible so subclasses can restyle rows, as OptionScaleWindow does before showing.
     */
    final TextView[] items;

    OptionWindow(Activity activity, View anchor, String[] names) {
        this.anchor = anchor;
        LinearLayout root = new LinearLayout(activity);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        int padding = UIUtils.dip2px(activity, 12);
        items = new TextView[names.length];
        for (int i = 0; i < names.length; i++) {
            // A final copy of i for the lambda, so each row reports its own index.
            int index = i;
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                onChoose(index);
            });
            items[i] = item;
            root.addView(item);
        }
    }

    abstract void onChoose(int index);

    void showUnderAnchor() {
        popupWindow.showAsDropDown(anchor);
    }
}
