package com.lorrotix.jingling.ui.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorrotix.jingling.utils.SharePreferenceUtils;

/**
 * 日程选择: one toggle per weekday (entries 1-7 of the saved day list); 保存 stores them.
 */
public class ScheduleSelectDialog extends DialogFragment {

    private static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public ScheduleSelectDialog() {
    }

    /** context: the caller's activity; the dialog is built from the context it is attached to. */
    public ScheduleSelectDialog(Context context) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        boolean[] dayList = SharePreferenceUtils.getDayList(context);
        boolean[] checked = new boolean[DAYS.length];
        System.arraycopy(dayList, 1, checked, 0, DAYS.length);
        return new AlertDialog.Builder(context)
                .setTitle("选择打卡日")
                .setMultiChoiceItems(DAYS, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("保存", (dialog, which) -> {
                    System.arraycopy(checked, 0, dayList, 1, DAYS.length);
                    SharePreferenceUtils.saveDayList(context, dayList);
                })
                .create();
    }
}
