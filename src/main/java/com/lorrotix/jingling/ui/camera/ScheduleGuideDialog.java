package com.lorrotix.jingling.ui.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorrotix.jingling.utils.SharePreferenceUtils;

/**
 * 日程引导: shown while entry 0 of the day list is true (guide not seen yet). Its button marks the
 * guide as seen and opens ScheduleSelectDialog.
 */
public class ScheduleGuideDialog extends DialogFragment {

    public ScheduleGuideDialog() {
    }

    /** context: the caller's activity; the dialog is built from the context it is attached to. */
    public ScheduleGuideDialog(Context context) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("打卡日程")
                .setMessage("在日程里选出每周需要打卡的日子（周一至周日），保存后下次打开日程即可查看和修改。")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Context context = requireContext();
                    boolean[] days = SharePreferenceUtils.getDayList(context);
                    days[0] = false;
                    SharePreferenceUtils.saveDayList(context, days);
                    FragmentManager fragmentManager = getParentFragmentManager();
                    new ScheduleSelectDialog(context).show(fragmentManager,
                            ScheduleSelectDialog.class.getSimpleName());
                })
                .create();
    }
}
