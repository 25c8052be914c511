/*
 * Builds a folder path under the app's external files directory, falling back to internal storage
 * when the external one is unavailable, and creates the folder before returning.
 */
package com.lorrotix.jingling.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用私有目录下的文件夹路径
 */
public class PathUtils {

    /** 汇报图片所在的文件夹 */
    public static final String REPORT_BIN = "report_bin";

    /**
     * 外部私有目录（不可用时用内部目录）下的 sub，文件夹会先建好。sub 以分隔符结尾时，结果也以分隔符结尾。
     */
    public static String getFilePath(Context context, String sub) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The result is built as text, not from dir, so a trailing separator in sub is kept: sub
        // "report_bin/" gives base + "/report_bin/".
        return base.getAbsolutePath() + File.separator + sub;
    }
}
