package com.lorrotix.jingling.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 权限说明弹窗: says why the camera needs each permission before the system request is made.
 */
public class PermissionRequestDialog {

    private final Activity activity;

    public PermissionRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows the explanation; its button runs onNext (which makes the system request). */
    public void show(Runnable onNext) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请说明")
                .setMessage("为了正常拍摄打卡照片和视频，需要以下权限：\n"
                        + "相机：拍照和录像\n"
                        + "麦克风：录制视频的声音\n"
                        + "定位：在水印上显示所在位置\n"
                        + "存储：把照片和视频保存到相册")
                .setCancelable(false)
                .setPositiveButton("去授权", (dialog, which) -> onNext.run())
                .show();
    }
}
