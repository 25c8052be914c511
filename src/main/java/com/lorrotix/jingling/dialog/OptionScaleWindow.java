/*
 * Offers three aspect ratios and passes the row index on unchanged as the type, so the label order
 * in the constructor defines the type numbers.
 */
package com.lorrotix.jingling.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * 屏幕比例选择窗口, shown under its anchor: 4:3 (type 0), 16:9 (type 1), 1:1 (type 2).
 */
public class OptionScaleWindow extends OptionWindow {

    private OnScaleListener onScaleListener;

    public OptionScaleWindow(Activity activity, View anchor) {
        super(activity, anchor, new String[]{"4:3", "16:9", "1:1"});
    }

    @Override
    void onChoose(int type) {
        if (onScaleListener != null) {
            onScaleListener.onScale(type);
        }
    }

    /** Shows the choices under the anchor, with currentType marked. */
    public void show(int currentType) {
        // Marks only the row equal to currentType, making it selected and amber, and resets the
        // rest to white; a value outside 0 to 2 leaves every row unmarked.
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i == currentType);
            items[i].setTextColor(i == currentType ? 0xFFFFC107 : Color.WHITE);
        }
        showUnderAnchor();
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.onScaleListener = listener;
    }

    public interface OnScaleListener {
        void onScale(int type);
    }
}
