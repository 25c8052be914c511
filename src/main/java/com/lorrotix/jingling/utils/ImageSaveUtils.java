/*
 * Writes bitmaps to disk as JPEG and turns file or content Uris into file paths. saveToGallery
 * builds the path with Constants.getPath and delegates the write to saveBitmap, returning the path
 * only when the write succeeded.
 */
package com.lorrotix.jingling.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lorrotix.jingling.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存工具。
 */
public class ImageSaveUtils {

    private static final String TAG = "ImageSaveUtils";

    /** 把 bitmap 以 JPEG 写到 path（父目录不存在时创建），写成功返回 true */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // A null path or bitmap fails fast, so callers get false instead of an exception.
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is ignored; if the folder still does not exist,
            // FileOutputStream throws FileNotFoundException, which the IOException handler below
            // turns into false.
            parent.mkdirs();
        }
        // try-with-resources closes the stream on every path; an IOException from the final flush
        // or close is also caught and reported as false.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 is the JPEG maximum; the return value is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
            return false;
        }
    }

    /** 把 bitmap 存进相册目录，文件名 fileName；返回保存的路径，失败返回 null */
    public static String saveToGallery(Context context, String fileName, Bitmap bitmap) {
        String path = Constants.getPath(context, fileName);
        return saveBitmap(path, bitmap) ? path : null;
    }

    /** file 或 content Uri 对应的文件路径；查不到返回 null */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // For file Uris the path is taken directly, with no resolver query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Asks the provider only for the DATA column; providers that do not expose it give index
        // -1, which falls through to null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "query " + uri, e);
        }
        return null;
    }
}
