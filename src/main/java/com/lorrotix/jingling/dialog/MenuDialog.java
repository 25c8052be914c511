/*
 * Builds the camera menu in code: a vertical LinearLayout with two padded text rows inside a plain
 * AlertDialog. Each row's click goes to the listener set through the matching setter. Listeners
 * live only in fields, so a recreated fragment starts with none and its taps do nothing.
 */
package com.lorrotix.jingling.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import com.lorrotix.jingling.adUtils.UIUtils;

/**
 * 相机菜单：日程 and 屏幕比例. Each entry hands its view to the caller's listener; the caller
 * dismisses the menu.
 */
public class MenuDialog extends DialogFragment {

    private OnScheduleListener scheduleListener;
    private OnScreenSizeListener screenSizeListener;

    public void setScheduleCallback(OnScheduleListener listener) {
        this.scheduleListener = listener;
    }

    public void setScreenSizeCallback(OnScreenSizeListener listener) {
        this.screenSizeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView schedule = item(context, "日程");
        // A null listener turns the tap into a no-op rather than an error.
        schedule.setOnClickListener(v -> {
            if (scheduleListener != null) {
                scheduleListener.onScheduleClick(v);
            }
        });
        root.addView(schedule);

        TextView screenSize = item(context, "屏幕比例");
        screenSize.setOnClickListener(v -> {
            if (screenSizeListener != null) {
                screenSizeListener.onScreenSizeClick(v);
            }
        });
        root.addView(screenSize);

        // No title or buttons, so the rows are the whole content; back or a tap outside still
        // cancels it by default.
        return new AlertDialog.Builder(context).setView(root).create();
    }

    private static TextView item(Context context, String text) {
        TextView view = new TextView(context);
        int padding = UIUtils.dip2px(context, 16);
        // Horizontal padding is 1.5 times the vertical. If dip2px returns 32, the sides get 48 and
        // top and bottom get 32; the integer division rounds down for odd values.
        view.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(text);
        return view;
    }

    public interface OnScheduleListener {
        void onScheduleClick(View view);
    }

    public interface OnScreenSizeListener {
        void onScreenSizeClick(View view);
    }
}
