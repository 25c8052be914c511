package com.lorrotix.jingling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers shared by the screens: status bar, view snapshots, gallery scan, request codes and
 * sharing.
 */
public class Utils {

    private static final int FIRST_REQUEST_CODE = 1000;
    /** Codes stay within 1000..64999, inside the 16 bits FragmentActivity accepts. */
    private static final int REQUEST_CODE_SPAN = 64000;
    private static final AtomicInteger requestCodeCounter = new AtomicInteger();

    /**
     * Black status bar with light (white) icons. Callable before setContentView.
     */
    public static void setActivityBarStyle(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its size. A view not laid out yet is measured
     * and laid out at its wanted size first.
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asks the media scanner to index the file, so the gallery shows it. */
    public static void notifyMediaToGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }

    /** A new request code on every call (distinct, non-negative, 16 bits). */
    public static int getRequestCode() {
        return FIRST_REQUEST_CODE + Math.floorMod(requestCodeCounter.getAndIncrement(), REQUEST_CODE_SPAN);
    }

    public static void shareImage(Context context, String path) {
        share(context, path, "image/jpeg");
    }

    public static void shareVideo(Context context, String path) {
        share(context, path, "video/mp4");
    }

    /** Opens the system share sheet for the file, readable through the app's FileProvider. */
    private static void share(Context context, String path, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
