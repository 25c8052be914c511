package com.lorrotix.jingling.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 灯光选择窗口, shown under its anchor: 开 (true), 关 (false), 自动 (null).
 */
public class OptionLightWindow extends OptionWindow {

    private static final Boolean[] VALUES = {Boolean.TRUE, Boolean.FALSE, null};

    private OnLightListener onLightListener;

    public OptionLightWindow(Activity activity, View anchor) {
        super(activity, anchor, new String[]{"开", "关", "自动"});
    }

    @Override
    void onChoose(int index) {
        if (onLightListener != null) {
            onLightListener.onLight(VALUES[index]);
        }
    }

    public void show() {
        showUnderAnchor();
    }

    public void setOnLightListener(OnLightListener listener) {
        this.onLightListener = listener;
    }

    public interface OnLightListener {
        /** isOpen: true 开, false 关, null 自动. */
        void onLight(@Nullable Boolean isOpen);
    }
}
