/*
 * Shows a titled prompt with an optional message and two buttons, reusing one dialog whose views
 * are looked up once in the constructor. Each show call refills the texts and stores the listener;
 * the cancel button only dismisses, while the confirm button calls the stored listener and then
 * dismisses.
 */
package com.lorrotix.jingling.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrotix.jingling.R;

/**
 * 两个按钮的提示框：标题、可选的说明、取消与确认
 */
public class TipStyleTwoDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView tvCancel;
    private final TextView tvConfirm;
    private OnEventListener listener;

    public TipStyleTwoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip_style_two);
        tvTitle = findViewById(R.id.tv_tip_two_title);
        tvContent = findViewById(R.id.tv_tip_two_content);
        tvCancel = findViewById(R.id.tv_tip_two_cancel);
        tvConfirm = findViewById(R.id.tv_tip_two_confirm);
        tvCancel.setOnClickListener(v -> dismiss());
        tvConfirm.setOnClickListener(v -> {
            // The listener runs before dismiss, so it still sees the dialog as showing; a null
            // listener makes confirm act just like cancel.
            if (listener != null) listener.onConfirm();
            dismiss();
        });
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    /**
     * content 为 null 时不显示说明
     */
    public void show(String title, String content, OnEventListener listener, String cancelText, String confirmText) {
        // Replaces any listener from an earlier show, so a reused dialog does not call an old one.
        this.listener = listener;
        tvTitle.setText(title);
        tvContent.setText(content);
        // Only null hides the message; an empty string keeps an empty but visible line.
        tvContent.setVisibility(content == null ? View.GONE : View.VISIBLE);
        tvCancel.setText(cancelText);
        tvConfirm.setText(confirmText);
        show();
    }

    public interface OnEventListener {
        void onConfirm();
    }
}
