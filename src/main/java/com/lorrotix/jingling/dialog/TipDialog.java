package com.lorrotix.jingling.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 确认提示框。Activities create it in field initializers, before the Context is attached, so the
 * constructor only keeps the Context and each show() builds a new AlertDialog.
 */
public class TipDialog {

    private final Context context;

    public TipDialog(Context context) {
        this.context = context;
    }

    /** Shows msg with the buttons 确定 and 取消. */
    public void show(String msg, OnEventListener listener) {
        show(msg, "确定", listener);
    }

    /** Shows msg with the buttons confirmText and 取消. Cancelling by back also counts as 取消. */
    public void show(String msg, String confirmText, OnEventListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm())
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    public interface OnEventListener {
        void onConfirm();

        default void onCancel() {
        }
    }
}
