/*
 * A list dialog of three aspect ratios whose chosen position is passed as the type to a listener
 * set by the caller; the listener lives only in a field.
 */
package com.lorrotix.jingling.ui.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 屏幕比例: 4:3 (type 0), 16:9 (type 1), 1:1 (type 2); the choice goes to OnChangeScreenSize.
 */
public class ScreenSizeDialog extends DialogFragment {

    /**
     * Position in this array is the type: 16:9 reports 1.
     */
    private static final String[] NAMES = {"4:3", "16:9", "1:1"};

    private OnChangeScreenSize onChangeScreenSize;

    public ScreenSizeDialog() {
    }

    /** context: the caller's activity; the dialog is built from the context it is attached to. */
    public ScreenSizeDialog(Context context) {
    }

    /**
     * Set it before the user picks an item; a null listener is allowed.
     */
    public void setOnChangeScreenSize(OnChangeScreenSize listener) {
        this.onChangeScreenSize = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("屏幕比例")
                .setItems(NAMES, (dialog, which) -> {
                    // With no listener a choice just closes the list dialog.
                    if (onChangeScreenSize != null) {
                        onChangeScreenSize.onChange(which);
                    }
                })
                .create();
    }

    public interface OnChangeScreenSize {
        void onChange(int type);
    }
}
