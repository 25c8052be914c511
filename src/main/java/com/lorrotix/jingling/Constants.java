package com.lorrotix.jingling;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 全局常量：屏幕尺寸（MyApplication 写入）与保存文件的目录。
 * 照片和视频放在 DCIM/打卡相机/ 下；临时文件放在同一存储卷的 DCIM/打卡相机/.temp/ 下（带 .nomedia，
 * 相册不显示），这样保存时 renameTo 到正式目录能成功。
 */
public class Constants {

    /** 屏幕宽高（像素），由 MyApplication 启动时写入 */
    public static int screenWidth;
    public static int screenHeight;

    private static final String APP_FOLDER = "打卡相机";
    private static final String TEMP_FOLDER = ".temp";

    private static File appFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), APP_FOLDER);
    }

    /** 相册目录 subDir（可为 "" 或 "record/"）下的 fileName 的完整路径；目录不存在时创建 */
    public static String getPath(String subDir, String fileName) {
        File dir = new File(appFolder(), subDir);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** 相册目录下的 fileName（与 getPath("", fileName) 同一目录） */
    public static String getPath(Context context, String fileName) {
        return getPath("", fileName);
    }

    /** 临时目录 subDir 下的 fileName 的完整路径；目录不存在时创建 */
    public static String getTempPath(String subDir, String fileName) {
        File temp = new File(appFolder(), TEMP_FOLDER);
        File dir = new File(temp, subDir);
        dir.mkdirs();
        File noMedia = new File(temp, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException ignore) {
                // 没有 .nomedia 时临时文件只是会出现在相册里
            }
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
