/*
 * Runs a camera screen where a three-item wheel picks video recording, single photo capture, or a
 * continuous-shot mode whose photos are stitched into a two-column collage. onCreate builds the
 * helper windows, sets up views and listeners, then posts the permission check; once camera
 * permission is held, the CameraView is opened off the main thread, and onPause/onResume pause it
 * and bring it back. A shutter press goes through startTakePhoto, with an optional countdown, into
 * startTakePhotoInner. That method stamps the watermark and then either starts RecordRunnable on a
 * single-thread executor or asks the view for a frame, which arrives in getPhoto. Several
 * listeners, the recording thread and the focus callback share state: selectTab, isWaitingDelay,
 * the brightness range and the bitmaps list.
 */
package com.lorrotix.jingling.ui.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorrotix.jingling.Constants;
import com.lorrotix.jingling.MyApplication;
import com.lorrotix.jingling.R;
import com.lorrotix.jingling.adUtils.ADPlayerUtils;
import com.lorrotix.jingling.adUtils.UIUtils;
import com.lorrotix.jingling.adapter.MoreImageAdapter;
import com.lorrotix.jingling.bean.EB_AddressLevel;
import com.lorrotix.jingling.bean.MyPoiInfo;
import com.lorrotix.jingling.bean.templateWatermark.TemplateWatermark;
import com.lorrotix.jingling.camera.CameraController;
import com.lorrotix.jingling.camera.SensorController;
import com.lorrotix.jingling.databinding.ActivityRecordeBinding;
import com.lorrotix.jingling.dialog.OptionLightWindow;
import com.lorrotix.jingling.dialog.OptionScaleWindow;
import com.lorrotix.jingling.dialog.SeeAdOrVipDialog;
import com.lorrotix.jingling.dialog.TipDialog;
import com.lorrotix.jingling.dialog.VipDialog;
import com.lorrotix.jingling.gpufilter.SlideGpuFilterGroup;
import com.lorrotix.jingling.gpufilter.helper.MagicFilterType;
import com.lorrotix.jingling.ui.editimage.EditLocalPictureActivity;
import com.lorrotix.jingling.ui.editwater.TemplateEditActivity;
import com.lorrotix.jingling.ui.mine.SettingActivity;
import com.lorrotix.jingling.ui.mine.VipActivity;
import com.lorrotix.jingling.utils.ImageSaveUtils;
import com.lorrotix.jingling.utils.SharePreferenceUtils;
import com.lorrotix.jingling.utils.SoundManager;
import com.lorrotix.jingling.utils.StringUtils;
import com.lorrotix.jingling.utils.ToastUtil;
import com.lorrotix.jingling.utils.Utils;
import com.lorrotix.jingling.widget.BrightnessSeekBar;
import com.lorrotix.jingling.widget.CameraView;
import com.lorrotix.jingling.widget.MyWheelView;
import com.lorrotix.jingling.widget.TemplateView;
import com.lorrotix.jingling.widget.ZoomSeekBar;


import kotlin.Unit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制界面
 */
public class RecordedOldActivity extends AppCompatActivity {

    /**
     * Self reference handed to lambdas, dialogs and helpers that need this Activity as a Context,
     * so they do not have to qualify this.
     */
    private final RecordedOldActivity activity = this;

    /**
     * Zero core threads and a SynchronousQueue mean each task is handed straight to an idle or new
     * thread, and idle threads end after 60 s. onResume uses it so the camera resume does not run
     * on the main thread. DiscardPolicy silently drops rejected tasks; with an unbounded maximum,
     * rejection happens once onDestroy has called shutdown.
     */
    private final ExecutorService threadPool = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardPolicy());

    private LocationManager locationManager;
    private SoundManager soundManager = null;
    /**
     * One dialog instance serves every confirmation here: camera permission tip, undoing the last
     * collage photo, clearing the collage and confirming exit.
     */
    private final TipDialog tipDialog = new TipDialog(this);
    private static final int SELECT_TAB_RECORD = 0;
    private static final int SELECT_TAB_TAKE_PHOTO = 1;
    private static final int SELECT_TAB_PUZZLE = 2;
    /**
     * The value matches the wheel item order set in initView (0 video, 1 photo, 2 collage), and
     * the screen starts on photo. The wheel listener rewrites it, and the shutter and getPhoto
     * read it when they run.
     */
    int selectTab = SELECT_TAB_TAKE_PHOTO;
    private Vibrator vibrator;
    private OptionScaleWindow optionScaleWindow;//屏幕显示比例选择窗口(4:3,9:16,1:1)
    /**
     * A single thread means recordings run one after another on the same worker. onDestroy calls
     * shutdownNow, which interrupts a recording that is sleeping.
     */
    private final ExecutorService recordThread = Executors.newSingleThreadExecutor();//录制线程池
    /**
     * The same runnable is reused for every recording. run() resets its counters and flags at the
     * start of each recording, and the UI thread reads and writes its flags directly.
     */
    private final RecordRunnable recordRunnable = new RecordRunnable(this);
    private OptionLightWindow optionLightWindow;//灯光选择窗口
    private SensorController sensorController;
    private final CameraAutoFocusCallback focusCallback = new CameraAutoFocusCallback(this);
    /**
     * Holds the collage photos in capture order. startTakePhoto caps it at 10, the undo button
     * removes the last entry, and a successful save or the cancel button empties it.
     */
    final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private String savePath;
    private MoreImageAdapter moreImageAdapter;
    /**
     * -1 means the ratio has not been read yet. The first flushScreenSizeType call swaps it for
     * the stored preference: 0 is 4:3, 1 is 16:9, 2 is 1:1.
     */
    private int screenSizeType = -1;
    private boolean isAutoLight = false;//照相灯光是否为自动
    private int delayOnSecond = 0;//照相延时秒数，0为关闭
    private boolean isWaitingDelay = false;//照相等待延时
    private CountDownTimer delayTimer;
    /**
     * totalBrightness, minBrightness and currentBrightness describe the exposure range reported
     * once by onBrightnessParam. totalBrightness staying 0 means the range is unsupported or
     * unknown, and the brightness slider checks for that before mapping a percentage.
     */
    private int totalBrightness = 0;
    private int minBrightness = 0;
    private int currentBrightness = 0;
    /**
     * Read back when the VIP page returns with editVipWatermarkRequestCode, to open the editor for
     * this watermark.
     */
    private TemplateWatermark watermarkEditOfVip = null;// 缓存待编辑的会员水印

    // 相机权限Request Code
    private final int perCameraRequestCode = Utils.getRequestCode();
    // 定位权限Request Code
    private final int perLocationRequestCode = Utils.getRequestCode();
    // 存储权限Request Code
    private final int perStorageRequestCode = Utils.getRequestCode();
    // 跳转到设置页的Request Code
    private final int cameraPerSettingRequestCode = Utils.getRequestCode();
    // 跳转到设置页的Request Code
    private final int locationPerSettingRequestCode = Utils.getRequestCode();

    // 缺少相机权限时，点击 [开启相机权限] 跳转到设置页的Request Code
    private final int tipCameraPerSettingRequestCode = Utils.getRequestCode();

    // 跳转到 [打开GPS] 的设置页Request Code
    private final int gpsTipSettingRequestCode = Utils.getRequestCode();

    // 去本地相册选择图片Request Code
    private final int openAlbumChooseRequestCode = Utils.getRequestCode();

    // 编辑会员水印，跳转到 Vip 会员页面的 request code
    private final int editVipWatermarkRequestCode = Utils.getRequestCode();

    /**
     * Public so the static nested classes, which hold only an activity reference, can reach the
     * views.
     */
    public ActivityRecordeBinding binding;

    /**
     * Runs on recordThread and drives one recording from start to hand-off. Its flags are volatile
     * because the pause and stop buttons write them on the UI thread, onResume writes them on a
     * pool thread, and the loop reads them on the recording thread.
     */
    public static class RecordRunnable implements Runnable {

        private final RecordedOldActivity activity;
        private volatile boolean recordFlag = false;//是否录制
        private volatile boolean pausing = false;//录制是否暂停
        private volatile boolean autoPausing = false;//前后台切换,自动暂停录制，进入前台时恢复
        private final static int MAX_TIME = 60 * 1000;// 录制最长时间
        /**
         * With 50 ms steps, the counter lands on exact multiples of 1000 every 20 steps; the
         * once-per-second label update depends on that.
         */
        private final static long TIME_STEP = 50;// 录制步长时间
        /**
         * Counts only unpaused steps, so time spent in manual or automatic pause is left out of
         * both the displayed time and the length check.
         */
        private long timeCount = 0;// 当前录制片段的时长
        private final MyRecordTimeHandler recordTimeHandler;

        /**
         * Holds the activity weakly and skips updates once the activity is gone or destroyed. It
         * is created in the RecordRunnable constructor, which runs while the activity's fields are
         * initialised on the main thread, so the no-argument Handler binds to the main looper and
         * handleMessage may touch views.
         */
        public static class MyRecordTimeHandler extends Handler {

            private final WeakReference<RecordedOldActivity> weakReference;

            public MyRecordTimeHandler(RecordedOldActivity activity) {
                this.weakReference = new WeakReference<>(activity);
            }

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                RecordedOldActivity activity = weakReference.get();
                if (activity != null) {
                    if (!activity.isDestroyed()) {
                        // obj carries the boxed long timeCount posted by run(); dividing by 1000
                        // gives whole seconds, for example 3000 gives 3.
                        long recordTime = (long) msg.obj;
                        activity.binding.tvRecordingTime.setText(StringUtils.getRecordTimeText(recordTime / 1000));
                    }
                }
            }
        }

        private RecordRunnable(RecordedOldActivity activity) {
            this.activity = activity;
            recordTimeHandler = new MyRecordTimeHandler(activity);
        }

        @Override
        public void run() {
            // Reset because the same instance is reused. recordFlag is already true here, because
            // startTakePhotoInner sets it before execute.
            recordFlag = true;
            pausing = false;
            autoPausing = false;
            timeCount = 0;
            long time = System.currentTimeMillis();
            // The file name is built from the start time in milliseconds. The path is kept on the
            // activity so the success branch can pass it to recordComplete.
            activity.savePath = Constants.getPath("record/", "daka_video_" + time + ".mp4");
            try {
                activity.binding.cameraView.setSavePath(activity.savePath);
                activity.binding.cameraView.startRecord();
                // Each unpaused pass sleeps 50 ms and adds 50 to timeCount. While pausing or
                // autoPausing is set, the pass skips without sleeping or counting. The loop ends
                // when recordFlag is cleared (stop button or onDestroy) or when timeCount goes
                // past MAX_TIME.
                while (timeCount <= MAX_TIME && recordFlag) {
                    if (pausing || autoPausing) {
                        continue;
                    }
                    Thread.sleep(TIME_STEP);
                    timeCount += TIME_STEP;
                    // For example, after 20 unpaused steps timeCount is 1000, so a message with
                    // 1000 is posted and the label moves to one second.
                    if (timeCount % 1000 == 0) {
                        Message message = new Message();
                        message.obj = timeCount;
                        message.what = 0;
                        recordTimeHandler.sendMessage(message);
                    }
                }
                recordFlag = false;
                activity.binding.cameraView.stopRecord();

                // Clips shorter than 2000 counted ms are dropped without opening the result
                // screen: the UI returns to idle and a too-short toast appears. Stopping at 1500
                // ms takes this branch.
                if (timeCount < 2000) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.binding.cameraView.clearWaterMarker();
                            activity.changeRecordingView(false);
                            activity.binding.tmvWatermark.setVisibility(View.VISIBLE);
                            activity.binding.tvRecordingTime.setText("00:00");
                            Toast.makeText(activity, "录像时间太短", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "视频处理中...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Waits two seconds after stopRecord before handing the path on, while the
                    // processing toast shows. An interrupt from shutdownNow during this sleep goes
                    // to the catch block instead.
                    Thread.sleep(2000);
                    recordComplete(this.activity.savePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                recordFlag = false;
                activity.binding.cameraView.stopRecord();
                activity.runOnUiThread(() -> {
                    activity.binding.cameraView.clearWaterMarker();
                    activity.changeRecordingView(false);
                    activity.binding.tmvWatermark.setVisibility(View.VISIBLE);
                    activity.binding.tvRecordingTime.setText("00:00");
                    Toast.makeText(activity, "录制失败", Toast.LENGTH_SHORT).show();
                });
            }
        }

        /**
         * Switches to the UI thread to put back the idle layout and watermark overlay, then
         * registers the file with the gallery and opens RecordAfterActivity with the path and the
         * current watermark id.
         */
        private void recordComplete(String path) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("rec", "run: " + activity.binding.tmvWatermark.getWatermarkId());

                    activity.binding.cameraView.clearWaterMarker();
                    activity.changeRecordingView(false);
                    activity.binding.tmvWatermark.setVisibility(View.VISIBLE);
                    activity.binding.tvRecordingTime.setText("00:00");

                    Utils.notifyMediaToGallery(activity, new File(path));
                    RecordAfterActivity.launcher(activity, path, activity.binding.tmvWatermark.getWatermarkId());
                }
            });
        }
    }

    /**
     * Shows the save/cancel bar only while at least one collage photo exists; it is refreshed
     * through flushMoreImage after every change to bitmaps.
     */
    private void changeMoreOperationView() {
        binding.clMoreOperation.setVisibility(bitmaps != null && bitmaps.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The gallery button is made INVISIBLE rather than GONE, so it keeps its space and the bottom
     * bar does not shift when entering collage mode.
     */
    private void changePuzzleMode(boolean isPuzzle) {
        if (isPuzzle) {
            binding.clMoreImage.setVisibility(View.VISIBLE);
            binding.tvBackStep.setVisibility(View.VISIBLE);
            binding.tvGalley.setVisibility(View.INVISIBLE);
        } else {
            binding.clMoreImage.setVisibility(View.GONE);
            binding.tvBackStep.setVisibility(View.INVISIBLE);
            binding.tvGalley.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While recording, the gallery button is hidden and the recording group is shown;
     * RecordRunnable calls this with false on every exit path.
     */
    private void changeRecordingView(boolean isRecording) {
        if (isRecording) {
            binding.tvGalley.setVisibility(View.INVISIBLE);
            binding.gRecodingGroup.setVisibility(View.VISIBLE);
        } else {
            binding.tvGalley.setVisibility(View.VISIBLE);
            binding.gRecodingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Starting zoom, applied to both the seek bar and the camera in initView.
     */
    private static final int MIN_ZOOM = 1;

    /**
     * Indexes 0–2 match the preset buttons for 1, 5 and 10. Only the selected preset gets the x
     * suffix, so index 1 shows "1", "5x", "10".
     */
    private void changeZoomUI(int selectIndex) {
        binding.tvZoomMin.setSelected(selectIndex == 0);
        binding.tvZoomMiddle.setSelected(selectIndex == 1);
        binding.tvZoomMax.setSelected(selectIndex == 2);

        binding.tvZoomMin.setText(selectIndex == 0 ? "1x" : "1");
        binding.tvZoomMiddle.setText(selectIndex == 1 ? "5x" : "5");
        binding.tvZoomMax.setText(selectIndex == 2 ? "10x" : "10");
    }

    /**
     * 检查相机权限
     */
    public static boolean checkCameraPermission(Context context) {
        // Static so other screens can check camera permission without an instance; the private
        // overload below passes this activity.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查定位权限 (通过且仅当两个权限都允许)
     */
    private boolean checkLocationPermission() {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查存储权限
     */
    private boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 处理相机权限结果，有权限时打开相机
     */
    private void onCameraGrantResult(boolean isGranted) {
        // The static flag is what every camera control listener checks, so it is set before the
        // camera is opened.
        CameraView.hasPermission = isGranted;
        if (isGranted) {
            //摄像头允许后：检查是否未允许定位权限
            if (!checkLocationPermission()) {
                // The location request is chained here after camera permission is confirmed;
                // initPermission itself only checks location and never requests it.
                requestLocationPermission();
            }
            //辅助打开相机
            new Thread(() -> {
                //休眠200ms再打开
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                // The camera is opened and stickers initialised on this new thread, about 200 ms
                // after the grant; an interrupt during the sleep is ignored and the open still
                // happens.
                binding.cameraView.open(binding.cameraView.getCameraId());
                binding.cameraView.stickerInit();
            }).start();
        }
    }

    private void onLocationGrantResult(boolean isGranted) {
    }

    /**
     * Posted from onCreate so it runs after the layout pass. If camera permission is already held,
     * the camera opens through onCameraGrantResult; otherwise a request is made, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void initPermission() {
        CameraView.hasPermission = checkCameraPermission();
        if (CameraView.hasPermission) {
            this.onCameraGrantResult(true);
        } else {
            requestCameraPermission();
        }
        if (checkLocationPermission()) {
            this.onLocationGrantResult(true);
        }
    }

    private void initTip() {
        // The banner and its two click handlers are set up only when the GPS provider is off.
        // Returning from the location settings screen hides the banner if GPS is on by then.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            binding.clLocTip.setVisibility(View.VISIBLE);

            binding.tvLocIgnore.setOnClickListener(v -> binding.clLocTip.setVisibility(View.GONE));
            binding.tvLocSetting.setOnClickListener(v -> {
                // Cleared before leaving for system settings, as goApplicationSetting also does.
                MyApplication.allowLoadSplash = false;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, gpsTipSettingRequestCode);
            });
        }
    }

    private void initView() {
        // 初始化GPS提示栏
        initTip();

        // Posted so vRoot has been measured, because flushScreenSizeType computes the bottom
        // background height from vRoot.getHeight().
        binding.vRoot.post(this::flushScreenSizeType);

        binding.imgLight.setImageResource(R.drawable.ic_option_light_off);
        binding.imgCamera.setImageResource(R.drawable.ic_home_capture_photo);

        // The item order must stay in step with SELECT_TAB_RECORD, SELECT_TAB_TAKE_PHOTO and
        // SELECT_TAB_PUZZLE, because the wheel index is stored directly in selectTab.
        binding.mwvWheelView.setItems(Arrays.asList("视频打卡", "拍照打卡", "边拍边拼"));
        binding.mwvWheelView.selectIndex(selectTab);

        moreImageAdapter = new MoreImageAdapter(activity);
        binding.gvMoreImage.setAdapter(moreImageAdapter);

        // 缩放条：默认一倍
        binding.zoomSeekBar.setProgress(MIN_ZOOM);
        binding.cameraView.setCameraZoom(MIN_ZOOM);

        // 缩放按钮：默认选中第一个
        changeZoomUI(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        binding.imgGoSetting.setOnClickListener(v -> {
            // Settings are blocked during a countdown or a recording; the ratio, light and
            // camera-switch buttons use the same guard.
            if (isWaitingDelay || recordRunnable.recordFlag) {
                return;
            }
            Intent intent = new Intent(activity, SettingActivity.class);
            startActivity(intent);
        });

        binding.imgScreenSize.setOnClickListener(v -> {
            if (CameraView.hasPermission) {
                if (isWaitingDelay || recordRunnable.recordFlag) {
                    return;
                }
                optionScaleWindow.show(screenSizeType);
            } else {
                tipCameraPermission();
            }
        });
        // The chosen ratio is stored in the field, then flushScreenSizeType saves it and lays out
        // the preview again.
        optionScaleWindow.setOnScaleListener(type -> {
            this.screenSizeType = type;
            flushScreenSizeType();
        });
        binding.imgLight.setOnClickListener(v -> {
            if (CameraView.hasPermission) {

                if (isWaitingDelay || recordRunnable.recordFlag) {
                    return;
                }
                // 检查设备是否支持闪关灯
                PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                boolean isSupportFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                // Without a flash the tap does nothing and shows no message.
                if (isSupportFlash) {  //是否具有闪光灯
                    optionLightWindow.show();
                }
            } else {
                tipCameraPermission();
            }

        });
        optionLightWindow.setOnLightListener(type -> {
            // A null type means auto: the torch is switched off now and fired only around capture
            // in startTakePhotoInner. Any other value is passed to switchLight as is.
            isAutoLight = type == null;
            binding.cameraView.switchLight(isAutoLight ? false : type);
        });

        binding.zoomSeekBar.setListener(new ZoomSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
                // Each slider movement refreshes onTouchTime, which pushes back the 3-second
                // auto-hide in CameraAutoFocusCallback.startListenerTools.
                focusCallback.onTouchTime = System.currentTimeMillis();

                binding.tvSeekBar.setVisibility(View.VISIBLE);
                binding.tvSeekBar.setText(String.valueOf(progress) + "x");

                binding.zoomSeekBar.setProgress(progress);
                binding.cameraView.setCameraZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar view) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar view) {
            }
        });

        setZoomOptionListener(binding.tvZoomMin, 0, 1);
        setZoomOptionListener(binding.tvZoomMiddle, 1, 5);
        setZoomOptionListener(binding.tvZoomMax, 2, 10);

        binding.brightnessSeekBar.setListener(new BrightnessSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(SeekBar view, int progressOfWidget, boolean fromUser) {
                binding.tvSeekBar.setText(String.valueOf(progressOfWidget) + "%");
                binding.tvSeekBar.setVisibility(View.VISIBLE);

                focusCallback.onTouchTime = System.currentTimeMillis();
                // totalBrightness is 0 when onBrightnessParam reported min and max both 0, or has
                // not been called yet, so there is no range to map onto.
                if (totalBrightness == 0) {
                    ToastUtil.showToast(activity, "该设备暂不支持调节亮度");
                    return;
                }
                // Maps a percentage onto the exposure range as min + percent × total / 100,
                // truncated. With min −12 and max 12 (total 24), 75 % gives 0.75 × 24 = 18 and
                // then −12 + 18 = 6.
                double scale = progressOfWidget / 1.0 / 100;
                int dValue = (int) (scale * totalBrightness);
                int seekToRealProgress = minBrightness + dValue;
                binding.cameraView.setCameraBrightness(seekToRealProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar view) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar view) {

            }
        });

        binding.cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (CameraView.hasPermission) {
                    // Every event goes to the view's own touch handling first. For the front
                    // camera the method then returns false, so a tap never triggers focus there.
                    binding.cameraView.onTouch(motionEvent);
                    //前摄像头不进行点击屏幕自动对焦
                    if (binding.cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        return false;
                    }

                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                        float x = motionEvent.getRawX();
                        float y = motionEvent.getRawY();
                        //交换并换算X，Y值，作为对焦点
                        Point focusPoint = new Point(
                                (int) (1.0f * y * Constants.screenWidth / Constants.screenHeight),
                                (int) (1.0f * (Constants.screenWidth - x) * Constants.screenHeight / Constants.screenWidth)
                        );
                        // The focus point swaps the axes and scales them: x′ = y·W/H and y′ = (W −
                        // x)·H/W. With W = 1080 and H = 2340, a tap at the centre (540, 1170) maps
                        // to (540, 1170), and a tap at the top-left corner (0, 0) maps to (0,
                        // 2340).
                        binding.cameraView.onFocus(focusPoint, focusCallback);
                        // The focus ring is drawn only for taps vertically inside the preview
                        // band, between the top background and the bottom background. Focus is
                        // requested for taps anywhere.
                        if (y >= binding.vTopBg.getHeight() && y <= UIUtils.getScreenHeight(activity) - binding.vBottomBg.getHeight()) {
                            binding.focusImageView.startFocus(new Point((int) x, (int) y));
                        }
                    }
                }
                // The event is consumed for the back camera, and also when permission is missing,
                // in which case nothing else happens.
                return true;
            }
        });
        sensorController.setCameraFocusListener(new SensorController.CameraFocusListener() {
            @Override
            public void onFocus() {
                // Sensor-triggered focus always aims at the screen centre and is skipped for the
                // front camera, just as tap focus is.
                if (binding.cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) return;

                Point focusPoint = new Point(Constants.screenWidth / 2, Constants.screenHeight / 2);
                binding.cameraView.onFocus(focusPoint, focusCallback);
            }
        });

        binding.cameraView.setOnCameraInitedCallBack(new CameraController.OnCameraInitedCallBack() {
            @Override
            public void onBrightnessParam(int min, int current, int max) {
                // When min and max are both 0, the brightness fields stay at 0, so the slider
                // listener keeps refusing changes.
                if (min == 0 && max == 0) {
                    ToastUtil.showToast(activity, "该设备暂不支持调节亮度");
                } else {
                    // |min| + |max| equals the range width when min ≤ 0 ≤ max. For example, min
                    // −12, current 0 and max 12 give total 24 and a starting slider position of (0
                    // + 12) / 24 × 100 = 50.
                    totalBrightness = Math.abs(min) + Math.abs(max);
                    minBrightness = min;
                    currentBrightness = current;

                    double progressRealValue = currentBrightness - min;
                    int progress = (int) (progressRealValue / 1.0 / totalBrightness * 100);
                    binding.brightnessSeekBar.setProgress(progress);
                }
            }
        });

        binding.cameraView.setOnFilterChangeListener(new SlideGpuFilterGroup.OnFilterChangeListener() {
            @Override
            public void onFilterChange(final MagicFilterType type) {
                // The filter callback may arrive off the main thread, so the toast is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == MagicFilterType.NONE) {
                            Toast.makeText(activity, "当前没有设置滤镜--" + type, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "当前滤镜切换为--" + type, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        binding.cameraView.setPhotoByGl(new CameraView.OnPhotoByGl() {
            @Override
            public void getPhoto(final Bitmap photo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int sdkInt = Build.VERSION.SDK_INT;

                        binding.cameraView.clearWaterMarker();
                        binding.tmvWatermark.setVisibility(View.VISIBLE);

                        // In collage mode the frame is only kept in memory, and nothing is written
                        // until saveMoreImage.
                        if (selectTab == SELECT_TAB_PUZZLE) {
                            bitmaps.add(photo);
                            flushMoreImage();
                        } else {
                            String photoName = "daka_" + System.currentTimeMillis() + ".jpg";
                            String photoPath;
                            // Below Android 10 the JPEG goes to a file path. A failed write shows
                            // a toast and returns before the result screen opens; a successful one
                            // notifies the gallery and opens RecordAfterActivity with the path.
                            if (sdkInt < Build.VERSION_CODES.Q) {
                                photoPath = Constants.getPath(activity, photoName);
                                Log.v("mTAG", "Save path: " + photoPath);

                                if (!ImageSaveUtils.saveBitmap(photoPath, photo)) {
                                    ToastUtil.showToast(activity, "保存失败");
                                    return;
                                }

                                // 通知系统更新相册
                                Utils.notifyMediaToGallery(activity, new File(photoPath));
                                RecordAfterActivity.launcher(activity, photoPath, binding.tmvWatermark.getWatermarkId());
                            } else {
                                // 通过ContentValues去图库添加图片
                                ContentValues values = new ContentValues(2);
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                // 创建图片待插入的地方
                                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // From Android 10 the image is written through a MediaStore URI.
                                // Any exception while opening or writing shows the failure toast
                                // and returns without opening the result screen.
                                // try-with-resources closes the underlying stream after the
                                // buffered one is closed.
                                try (
                                        OutputStream os = activity.getContentResolver().openOutputStream(uri)
                                ) {
                                    BufferedOutputStream bos = new BufferedOutputStream(os);
                                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    bos.flush();
                                    bos.close();
                                    Log.v("mTAG", "图片保存成功");
                                } catch (Exception e) {
                                    Log.v("mTAG", "图片保存失败");
                                    e.printStackTrace(System.err);
                                    ToastUtil.showToast(activity, "保存失败");
                                    return;
                                }
                                // 通过uri来获取文件绝对路径
                                photoPath = ImageSaveUtils.getPathFromUri(activity, uri);
                                // The file path resolved from the URI can be null. The gallery
                                // notification is then skipped, but the result screen still opens
                                // with the URI.
                                if (null != photoPath) {
                                    // 通知系统更新相册
                                    Utils.notifyMediaToGallery(activity, new File(photoPath));
                                }
                                RecordAfterActivity.launcher(activity, photoPath, uri, binding.tmvWatermark.getWatermarkId());
                            }
                            Log.v("mTAG", "图片保存路径(SDK: " + sdkInt + "): " + photoPath);
                        }
                    }
                });
            }
        });

        // The shutter needs both camera and storage permission. When storage is missing it is only
        // requested, and the user has to press again once it is granted.
        binding.imgCamera.setOnClickListener(v -> {
            if (CameraView.hasPermission) {
                if (checkStoragePermission()) {
                    startTakePhoto();
                } else {
                    requestStoragePermission();
                }
            } else {
                tipCameraPermission();
            }
        });

        binding.tvRecordingPause.setOnClickListener(v -> {
            // 暂停或继续录制
            if (recordRunnable.pausing) {
                binding.cameraView.resume(false);
                recordRunnable.pausing = false;
                binding.tvRecordingPause.setSelected(false);
                binding.tvRecordingPause.setText("暂停");
            } else {
                binding.cameraView.pause(false);
                recordRunnable.pausing = true;
                binding.tvRecordingPause.setSelected(true);
                binding.tvRecordingPause.setText("继续");
            }
        });

        // Clearing recordFlag is the only stop signal. RecordRunnable sees it at its next loop
        // check, stops the recorder and decides by the counted length whether to keep the clip.
        binding.imgStopRecord.setOnClickListener(v -> {
            // 停止录制
            recordRunnable.recordFlag = false;
        });

        binding.tvBackStep.setOnClickListener(v -> {
            if (bitmaps == null || bitmaps.size() == 0) {
                ToastUtil.showToast(this, "还未拍照");
            } else {
                tipDialog.show("撤销后不可恢复，确认撤销上一张照片？", new TipDialog.OnEventListener() {
                    @Override
                    public void onConfirm() {
                        // Removes the most recent photo, then refreshes the strip, the count and
                        // the save bar.
                        bitmaps.remove(bitmaps.size() - 1);
                        flushMoreImage();
                    }
                });
            }
        });

        binding.tvMoreImageCancel.setOnClickListener(v -> tipDialog.show(
                "取消将清空连拍照片？",
                new TipDialog.OnEventListener() {
                    @Override
                    public void onConfirm() {
                        bitmaps.clear();
                        flushMoreImage();
                    }
                }
        ));

        binding.tvMoreImageSave.setOnClickListener(v -> saveMoreImage());

        // Switching tabs changes only the shutter icon and collage UI; the shutter reads selectTab
        // at press time to decide between recording and taking a photo.
        binding.mwvWheelView.setOnWheelItemSelectedListener(new MyWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(MyWheelView view, int index) {
                selectTab = index;
                switch (selectTab) {
                    case SELECT_TAB_RECORD:
                        binding.imgCamera.setImageResource(R.drawable.ic_home_capture_video);
                        changePuzzleMode(false);
                        break;
                    case SELECT_TAB_TAKE_PHOTO:
                        binding.imgCamera.setImageResource(R.drawable.ic_home_capture_photo);
                        changePuzzleMode(false);
                        break;
                    case SELECT_TAB_PUZZLE:
                        // 选中拼图时，改为4:3比例拍照
                        if (screenSizeType != 0) {
                            // Collage mode always uses type 0 (4:3). The preview is laid out again
                            // and the choice saved only when another ratio was active.
                            screenSizeType = 0;
                            flushScreenSizeType();
                        }

                        binding.imgCamera.setImageResource(R.drawable.ic_home_capture_more);
                        changePuzzleMode(true);
                        break;
                }
            }

            @Override
            public void onWheelItemChanged(MyWheelView view, int index) {
            }
        });

        binding.tvGalley.setOnClickListener(v -> {
            // The gallery is ignored during a countdown and needs storage permission; the chosen
            // image comes back through openAlbumChooseRequestCode.
            if (isWaitingDelay) return;
            if (checkStoragePermission()) {
                openAlbum();
            } else {
                requestStoragePermission();
            }
        });

        binding.imgCameraClose.setOnClickListener(v -> activity.onBackPressed());

        // 设置水印
        binding.tvWater.setOnClickListener(v -> {
            if (isWaitingDelay) {
                return;
            }

            // The watermark is created on demand before the picker opens, so the picker always has
            // a current watermark.
            if (binding.tmvWatermark.getWatermark() == null) {
                binding.tmvWatermark.initWatermark();
            }
            binding.tmvWatermark.openBottomDialog();
            // The collage strip is hidden while the picker is open, and onClosed brings it back
            // only if the wheel is still on collage mode.
            binding.clMoreImage.setVisibility(View.GONE);
            binding.tmvWatermark.setOnDialogListener(new TemplateView.OnDialogListener() {

                @Override
                public void onClosed() {
                    if (selectTab == SELECT_TAB_PUZZLE) {
                        binding.clMoreImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        });

        // 切换摄像头
        binding.imgCameraSwitch.setOnClickListener(v -> {
            if (CameraView.hasPermission) {
                if (isWaitingDelay || recordRunnable.recordFlag) {
                    return;
                }
                binding.cameraView.switchCamera();

                // The camera facing is read after the switch. Front camera: beauty level 3 and no
                // light button. Back camera: beauty off and the light button shown again.
                if (binding.cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // 前置摄像头：美颜初始化并隐藏灯光按钮
                    binding.cameraView.changeBeautyLevel(3);
                    binding.imgLight.setVisibility(View.GONE);
                } else {
                    // 后置摄像头：不美颜并显示灯光按钮
                    binding.cameraView.changeBeautyLevel(0);
                    binding.imgLight.setVisibility(View.VISIBLE);
                }
            } else {
                tipCameraPermission();
            }
        });

        binding.tmvWatermark.setOnEditWatermarkListener(new TemplateView.OnEditWatermarkListener() {
            @Override
            public void onEditVip(TemplateWatermark templateWatermark) {
                // 缓存会员水印
                watermarkEditOfVip = templateWatermark;
                // The watermark cached just above is used when the VIP page returns to
                // onActivityResult.
                Intent intent = new Intent(activity, VipActivity.class);
                startActivityForResult(intent, editVipWatermarkRequestCode);
            }

            @Override
            public void onEditNormal(TemplateWatermark templateWatermark, boolean isToEditView) {

            }
        });
    }

    /**
     * Returns Unit so that this::openVipPage fits the Kotlin function type taken by
     * VipDialog.setOnConfirmed.
     */
    public Unit openVipPage() {
        Intent intent = new Intent(activity, VipActivity.class);
        startActivity(intent);
        return Unit.INSTANCE;
    }


    public boolean isWaitingDelay() {
        return isWaitingDelay;
    }

    /**
     * The watermark may be null. onCreate reads the same "watermark_data" extra and applies it
     * only when present.
     */
    public static void launcher(Context context, @Nullable TemplateWatermark watermark) {
        Intent intent = new Intent(context, RecordedOldActivity.class);
        intent.putExtra("watermark_data", watermark);
        context.startActivity(intent);
    }

    private void flushScreenSizeType() {
        // isFirstInit marks the pass that loaded the stored ratio; setViewSize on the camera view
        // is skipped only on that pass.
        boolean isFirstInit = false;
        if (this.screenSizeType == -1) {
            // 初始化，读取默认屏幕比例
            isFirstInit = true;
            this.screenSizeType = SharePreferenceUtils.getScreenSize(this);
        }
        // Written back on every call, so a ratio forced by collage mode is also saved as the
        // preference.
        SharePreferenceUtils.saveScreenSize(this, this.screenSizeType);

        // 摄像头View布局
        ViewGroup.MarginLayoutParams cameraLayoutParams = (ViewGroup.MarginLayoutParams) binding.cameraView.getLayoutParams();
        ViewGroup.LayoutParams topBgLP = binding.vTopBg.getLayoutParams();
        ViewGroup.LayoutParams bottomBgLP = binding.vBottomBg.getLayoutParams();
        ViewGroup.MarginLayoutParams lpGuideView = (ViewGroup.MarginLayoutParams) binding.guideLineView.getLayoutParams();
        ViewGroup.MarginLayoutParams lpLlZoom = (ViewGroup.MarginLayoutParams) binding.llZoom.getLayoutParams();

        // Width is always the screen width, and height follows the ratio. For 1080 px wide: 4:3
        // gives 1440, 16:9 gives 1920, 1:1 gives 1080.
        cameraLayoutParams.width = Constants.screenWidth;

        // 顶部留白高度
        double topPad = 0;
        switch (screenSizeType) {
            case 0: // 4:3
                topPad = UIUtils.dip2px(activity, 130);
                cameraLayoutParams.height = cameraLayoutParams.width * 4 / 3;
                binding.imgScreenSize.setImageResource(R.drawable.ic_option_scale_4_3);
                binding.vBottomBgCopy.setVisibility(View.INVISIBLE);
                break;
            case 1: // 16:9
                topPad = UIUtils.dip2px(activity, 90);
                cameraLayoutParams.height = cameraLayoutParams.width * 16 / 9;
                binding.imgScreenSize.setImageResource(R.drawable.ic_option_scale_16_9);
                binding.vBottomBgCopy.setVisibility(View.VISIBLE);
                break;
            case 2: // 1:1
                topPad = UIUtils.dip2px(activity, 180);
                cameraLayoutParams.height = cameraLayoutParams.width;
                binding.imgScreenSize.setImageResource(R.drawable.ic_option_scale_1_1);
                binding.vBottomBgCopy.setVisibility(View.INVISIBLE);
                break;
        }

        cameraLayoutParams.topMargin = (int) topPad;
        topBgLP.height = (int) topPad;

        // The bottom background fills what is left below the preview. With a 2340 px root, a top
        // gap that converts to 390 px and a 1440 px preview, it gets 510 px.
        bottomBgLP.height = binding.vRoot.getHeight() - (int) topPad - cameraLayoutParams.height;

        lpGuideView.topMargin = (int) topPad;
        lpGuideView.height = cameraLayoutParams.height;

        // 缩放条布局
        // 缩放条高度，为底部背景高度 + 缩放条底部间距 （保证缩放条永远在底部背景上方）
        int more = Math.max(bottomBgLP.height, UIUtils.dip2px(activity, 180));
        // The zoom bar sits max(bottom background, 180 dp) + 30 dp above the bottom, so it stays
        // above the bottom background even when that background is short.
        lpLlZoom.bottomMargin = more + UIUtils.dip2px(activity, 30);

        // 设置新参数
        binding.cameraView.setLayoutParams(cameraLayoutParams);
        binding.vTopBg.setLayoutParams(topBgLP);
        binding.vBottomBg.setLayoutParams(bottomBgLP);

        // 更新水印测量参数
        binding.tmvWatermark.setWatermarkAreaHeight((int) topPad, cameraLayoutParams.height);
        // The guide lines are given the same top offset and height as the preview, then redrawn.
        binding.guideLineView.setLayoutParams(lpGuideView);
        binding.guideLineView.updateLineView();
        binding.llZoom.setLayoutParams(lpLlZoom);

        // 只有第一次初始化不需要重置参数
        if (!isFirstInit) {
            // 设置CameraView参数
            binding.cameraView.setViewSize(cameraLayoutParams.width, cameraLayoutParams.height);
        }
    }

    /**
     * Each preset button updates the labels, moves the seek bar to 1, 5 or 10, shows it, and
     * starts or extends the hide timer.
     */
    private void setZoomOptionListener(View v, int selectIndex, int progress) {
        v.setOnClickListener(view -> {
            changeZoomUI(selectIndex);

            binding.zoomSeekBar.setProgress(progress);
            binding.zoomSeekBar.setVisibility(View.VISIBLE);

            focusCallback.onTouchTime = System.currentTimeMillis();
            focusCallback.startListenerTools();
        });
    }

    /**
     * Confirming opens this app's settings page; returning with tipCameraPerSettingRequestCode
     * reopens the camera if permission was granted there.
     */
    private void tipCameraPermission() {
        tipDialog.show("开启相机相册权限，即可正常拍摄", new TipDialog.OnEventListener() {
            @Override
            public void onConfirm() {
                goApplicationSetting(tipCameraPerSettingRequestCode);
            }
        });
    }

    /**
     * The adapter gets the same list object that the capture and undo code changes, and the label
     * shows its current size.
     */
    final void flushMoreImage() {
        this.moreImageAdapter.setBitmaps(bitmaps);
        binding.tvMoreImageCount.setText("已拍：" + (bitmaps == null ? 0 : bitmaps.size()));
        changeMoreOperationView();
    }

    /**
     * 处理对焦结果，以及曝光条、缩放条的显示与隐藏
     */
    public static class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
        /**
         * Time of the last zoom, brightness or focus interaction; the hide timer compares against
         * it.
         */
        private long onTouchTime = 0;
        /**
         * Non-null while the hide poller runs. The poller sets it back to null itself, and
         * onDestroy cancels it.
         */
        private Timer timer = null;
        public final RecordedOldActivity activity;

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            Log.e("hero", "----onAutoFocus====" + success);
            // Each focus result puts exposure back to currentBrightness, the value reported at
            // camera start, and moves the slider to match. With min −12, current 0 and total 24,
            // progress is 50, and that maps back to 0. When total is 0, 0.0 / 0 gives NaN, which
            // casts to 0.
            double progressRealValue = activity.currentBrightness - activity.minBrightness;
            int progress = (int) (progressRealValue / 1.0 / activity.totalBrightness * 100);
            activity.binding.brightnessSeekBar.setProgress(progress);
            double scale = progress / 1.0 / 100;
            int dValue = (int) (scale * activity.totalBrightness);
            int seekToRealProgress = activity.minBrightness + dValue;
            activity.binding.cameraView.setCameraBrightness(seekToRealProgress);

            // Shows both bars and starts or extends the 3-second hide window.
            activity.binding.brightnessSeekBar.setVisibility(View.VISIBLE);
            activity.binding.llZoom.setVisibility(View.VISIBLE);

            onTouchTime = System.currentTimeMillis();
            startListenerTools();

            if (success) {
                activity.binding.focusImageView.onFocusSuccess();
            } else {
                activity.binding.focusImageView.onFocusFailed();
            }
        }

        /**
         * Only one timer runs at a time. It polls every 100 ms from the moment it starts, and on
         * the first poll more than 3000 ms after onTouchTime it hides both bars on the UI thread,
         * cancels itself and clears the field so the next call creates a new timer.
         */
        public void startListenerTools() {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - onTouchTime) > 3000) {
                            activity.runOnUiThread(() -> {
                                activity.binding.brightnessSeekBar.setVisibility(View.GONE);
                                activity.binding.llZoom.setVisibility(View.GONE);
                            });

                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = null;
                        }
                    }
                }, 0, 100);
            }
        }

        /**
         * Private constructor; the activity's field initialiser creates the only instance.
         */
        private CameraAutoFocusCallback(RecordedOldActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * 检查相机权限
     */
    private boolean checkCameraPermission() {
        return checkCameraPermission(activity);
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, perCameraRequestCode);
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, perLocationRequestCode);
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, perStorageRequestCode);
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goApplicationSetting(int requestCode) {
        // Opens the system details page for this app's package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);

        MyApplication.allowLoadSplash = false;
        // A negative request code launches without waiting for a result.
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 开始拍照
     */
    private void startTakePhoto() {
        // Presses during a countdown are ignored, and collage mode refuses an eleventh photo.
        if (isWaitingDelay) return;
        if (selectTab == SELECT_TAB_PUZZLE) {
            if (bitmaps.size() == 10) {
                ToastUtil.showToast(activity, "连拍拼图已满");
                return;
            }
        }
        if (delayOnSecond > 0) {
            isWaitingDelay = true;
            binding.tvDelayNumber.setVisibility(View.VISIBLE);
            boolean playSound = SharePreferenceUtils.getTakePhotoSound(activity);
            // Ticks once per second and shows the whole seconds left, truncated. The countdown
            // sound plays only while that value is above 0. onFinish clears the waiting flag,
            // plays the shutter effects and captures. With a 3-second delay the label starts at
            // about 3.
            delayTimer = new CountDownTimer(1000L * delayOnSecond, 1000) {
                public void onTick(long millisUntilFinished) {
                    int second = (int) (millisUntilFinished / 1000);
                    binding.tvDelayNumber.setText(String.valueOf(second));
                    if (second > 0) {
                        countdownEffects(playSound);
                    }
                }

                public void onFinish() {
                    isWaitingDelay = false;
                    binding.tvDelayNumber.setVisibility(View.GONE);
                    takePhotoEffects(playSound);
                    startTakePhotoInner();
                }
            }.start();
        } else {
            takePhotoEffects(SharePreferenceUtils.getTakePhotoSound(activity));
            startTakePhotoInner();
        }
    }

    private void startTakePhotoInner() {
        //自动闪光打开
        if (isAutoLight) {
            // In auto light mode the torch is turned on at capture and off again after 1 s by a
            // Handler on the main thread.
            binding.cameraView.switchLight(true);
            new Handler().postDelayed(() -> binding.cameraView.switchLight(false), 1000);
        }
        //水印获取
        Bitmap bitmap = binding.tmvWatermark.getWatermarkBitmap();
        // The watermark bitmap is handed to the camera view at the overlay's on-screen offsets.
        // The overlay view is then hidden until getPhoto or the end of the recording shows it
        // again.
        if (bitmap != null) {
            int left = binding.tmvWatermark.getLeftDistance();
            int top = binding.tmvWatermark.getTopDistance();
            System.out.println("水印top前: " + top);
            binding.cameraView.setWaterMarker(left, top, bitmap);
        }

        binding.tmvWatermark.setVisibility(View.GONE);
        if (selectTab == SELECT_TAB_RECORD) {
            //录制
            if (!recordRunnable.recordFlag) {
                // recordFlag is set before execute, so a second press while the flag is set does
                // not queue another run.
                recordRunnable.recordFlag = true;
                recordThread.execute(recordRunnable);
                changeRecordingView(true);
            }
        } else {
            //拍照
            binding.cameraView.setTakePhoto(true);
        }
    }

    private void openAlbum() {
        // The picked image returns with openAlbumChooseRequestCode and is passed to
        // EditLocalPictureActivity.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, openAlbumChooseRequestCode);
    }

    private void saveMoreImage() {
        if (bitmaps == null || bitmaps.size() == 0) {
            ToastUtil.showToast(this, "请先拍照！");
            return;
        }

        // Non-VIP users get the VIP dialog; nothing is saved and the photos are kept.
        if (!MyApplication.getUserInfo().isVip()) {
            VipDialog vipDialog = new VipDialog(this);
            vipDialog.setTitle("该功能为VIP专属");
            vipDialog.setOnConfirmed(this::openVipPage);
            vipDialog.show(getSupportFragmentManager(), getLocalClassName());
            return;
        }
        ToastUtil.showToast(activity, "保存中。。。");

        // The grid has two columns and ceil(n/2) rows, and every tile uses the first photo's size.
        // Three 1080×1440 photos give a 2160×2880 bitmap; photo i goes to column i%2 and row i/2,
        // so i = 2 lands at (0, 1440). A single photo gives one 1080×1440 tile.
        int oneBitmapWidth = bitmaps.get(0).getWidth();
        int oneBitmapHeight = bitmaps.get(0).getHeight();
        Bitmap result = Bitmap.createBitmap(
                bitmaps.size() > 1 ? oneBitmapWidth * 2 : oneBitmapWidth,
                bitmaps.size() % 2 == 0 ? bitmaps.size() / 2 * oneBitmapHeight : (bitmaps.size() / 2 + 1) * oneBitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i % 2 == 0) {
                canvas.drawBitmap(bitmaps.get(i), 0, i / 2 * oneBitmapHeight, null);
            } else {
                canvas.drawBitmap(bitmaps.get(i), oneBitmapWidth, i / 2 * oneBitmapHeight, null);
            }
        }
        // The file is written on an io thread and the result handled on the main thread. A null
        // path becomes onError, which shows the failure toast and keeps the photos; onComplete
        // clears them.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                        String photoName = "daka_pintu_" + System.currentTimeMillis() + ".jpg";
                        String path = ImageSaveUtils.saveToGallery(activity,
                                photoName, result);
                        if (path != null) {
                            emitter.onNext(path);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IOException("daka_pintu not written"));
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String path) {
                        Utils.notifyMediaToGallery(activity, new File(path));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.showToast(activity, "保存失败");
                    }

                    @Override
                    public void onComplete() {
                        ToastUtil.showToast(activity, "保存成功！");
                        bitmaps.clear();
                        flushMoreImage();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求相机权限
        if (requestCode == cameraPerSettingRequestCode) {
            if (checkCameraPermission()) {
                this.onCameraGrantResult(true);
            }
        }
        // 请求定位权限
        else if (requestCode == locationPerSettingRequestCode) {
            if (checkLocationPermission()) {
                this.onLocationGrantResult(true);
            }
        }
        // 跳转到 [打开GPS] 的设置页Request Code
        else if (requestCode == gpsTipSettingRequestCode) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                binding.clLocTip.setVisibility(View.GONE);
            }
        }
        // 缺少相机权限时，点击 [开启相机权限] 跳转到设置页的Request Code
        else if (requestCode == tipCameraPerSettingRequestCode) {
            // After the permission tip's settings trip, the camera is opened through post on the
            // main thread, unlike onCameraGrantResult, which uses a background thread.
            if (checkCameraPermission()) {
                CameraView.hasPermission = true;
                binding.cameraView.post(() -> {
                    binding.cameraView.open(binding.cameraView.getCameraId());
                    binding.cameraView.stickerInit();
                });
            }
        }
        // 从相册选择图片后回调
        else if (requestCode == openAlbumChooseRequestCode) {
            // data is null when the picker is closed without a choice, and then nothing happens.
            if (data != null) {
                Uri uri = data.getData();
                Intent i = new Intent(this, EditLocalPictureActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("uri", uri);
                i.putExtras(b);
                startActivity(i);
            }
        }
        // 编辑会员水印，跳转到 Vip 会员页面的 request code
        else if (requestCode == editVipWatermarkRequestCode) {
            // After the VIP page, a user who is still not VIP is offered the ad-or-VIP dialog,
            // whose callback opens the editor with the cached watermark. For a VIP user this
            // branch does nothing further.
            if (!MyApplication.getUserInfo().isVip()) {
                new SeeAdOrVipDialog(this, "编辑会员水印", () -> {
                    if (watermarkEditOfVip != null) {
                        Intent intent = new Intent(activity, TemplateEditActivity.class);
                        intent.putExtra("watermark_id", watermarkEditOfVip);
                        startActivity(intent);

                        ToastUtil.showToast(activity, "成功解锁编辑此Vip水印");
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open watermark picker, and otherwise asks before leaving the
        // screen.
        if (binding.tmvWatermark.isOpenedForDialog()) {  // 底部选择菜单打开时
            binding.tmvWatermark.closeBottomDialog();
            return;
        }
        tipDialog.show("是否退出该页面？", new TipDialog.OnEventListener() {
            @Override
            public void onConfirm() {
                RecordedOldActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setActivityBarStyle(this.activity);

        binding = ActivityRecordeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Log.v("mTAG", "onCreate");

        Intent intent = getIntent();
        // Applies the watermark passed in by launcher, when one was given.
        TemplateWatermark intentTemplate = intent.getParcelableExtra("watermark_data");
        if (intentTemplate != null) {
            binding.tmvWatermark.setData(intentTemplate);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        soundManager = new SoundManager(activity);
        // Both option windows must exist before initListener, which attaches listeners to them.
        optionScaleWindow = new OptionScaleWindow(this, binding.imgScreenSize);
        optionLightWindow = new OptionLightWindow(this, binding.imgLight);
        sensorController = SensorController.getInstance();

        initView();
        initListener();

        // 初始化相机权限、定位权限
        binding.getRoot().post(this::initPermission);

        // Registration is guarded so the subscriber is added once; onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 全屏广告
        ADPlayerUtils adPlayerUtils = new ADPlayerUtils(activity);
        adPlayerUtils.showInnerFullAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Stops the hide timer and the countdown so neither touches views after destruction.
        binding.tmvWatermark.onActivityDestroy();
        if (this.focusCallback.timer != null) {
            this.focusCallback.timer.cancel();
            this.focusCallback.timer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        // A recording in progress ends: its loop stops and a pending sleep is interrupted.
        recordRunnable.recordFlag = false;
        recordThread.shutdownNow();
        this.threadPool.shutdown();
    }

    // 收到事件后展示全屏广告
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Integer message) {
        // Any Integer event triggers a full-screen ad, and its value is ignored.
        ADPlayerUtils adPlayerUtils = new ADPlayerUtils(this);
        adPlayerUtils.showInnerFullAd();
    }

    /**
     * 更新当前位置水印
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyPoiInfo message) {
        binding.tmvWatermark.updateLocationData();
    }

    /**
     * 更新行政区划水印
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EB_AddressLevel message) {
        binding.tmvWatermark.updateLocationData();
    }

    /**
     * 更新水印
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TemplateWatermark message) {
        Log.v("mTAG", "EventBus Get: " + message.getId());
        // A watermark arriving by event replaces the one currently shown.
        binding.tmvWatermark.setData(message);
    }

    private void countdownEffects(boolean playSound) {
        Log.v("mTAG", "Play: " + playSound);
        if (playSound) {
            // The sound manager is created again if it is missing, before the countdown sound
            // plays.
            if (soundManager == null) {
                soundManager = new SoundManager(this);
            }
            soundManager.play(1);
        }
    }

    private void takePhotoEffects(boolean playSound) {
        Log.v("mTAG", "Play: " + playSound);
        if (playSound) {
            if (soundManager == null) {
                soundManager = new SoundManager(this);
            }
            soundManager.play(0);
        }
        // Under the Android Vibrator pattern rules, {500, 500} with repeat −1 waits 500 ms, then
        // vibrates for 500 ms once.
        if (SharePreferenceUtils.getTakePhotoVibrate(activity)) {
            Log.v("mTAG", "Vibrate");
            //震动500毫秒
            vibrator.vibrate(new long[]{500, 500}, -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 录制过程中，Activity切换到后台时，暂停录制
        if (recordRunnable.recordFlag) {
            // Auto-pause applies only when the user has not paused already. onResume resumes only
            // autoPausing, so a manual pause survives a trip to the background.
            if (!recordRunnable.pausing) {
                binding.cameraView.pause(true);
                recordRunnable.autoPausing = true;
            }
        }
        if (CameraView.hasPermission) {
            binding.cameraView.onPause();
        }

        binding.tmvWatermark.onActivityPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 相机权限
        if (requestCode == perCameraRequestCode) {
            // The actual permission state is read again instead of using grantResults, so grant
            // and denial take the same path.
            this.onCameraGrantResult(checkCameraPermission());
        }
        // 定位权限
        else if (requestCode == perLocationRequestCode) {
            this.onLocationGrantResult(checkLocationPermission());
        } else if (requestCode == perStorageRequestCode) {
            // A storage denial only shows a toast; the shutter or gallery press has to be
            // repeated.
            if (!checkStoragePermission()) {
                ToastUtil.showToast(this, "请授予App读写文件的权限");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 在线程池中恢复相机
        threadPool.execute(() -> {
            // Runs on threadPool. hasPermission is refreshed on every resume, so a permission
            // revoked in settings is noticed before the camera resumes.
            CameraView.hasPermission = checkCameraPermission();
            if (CameraView.hasPermission) {
                binding.cameraView.onResume();
            }

            // 录制过程中，切换回前台，恢复录制
            if (recordRunnable.recordFlag && recordRunnable.autoPausing) {
                // Only a pause set by onPause is undone here.
                binding.cameraView.resume(true);
                recordRunnable.autoPausing = false;
            }
        });

        // Read again on every resume so a change made on the settings screen shows up on return.
        binding.guideLineView.setVisibility(SharePreferenceUtils.getReferenceLineStatus(this) ? View.VISIBLE : View.GONE);
    }

}
