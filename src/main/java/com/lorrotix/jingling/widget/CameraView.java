/*
 * Shows the camera preview through OpenGL ES 2.0 and turns the same rendered frames into photos
 * and MP4 video. Calls from the page mostly store values in volatile or lock-guarded fields and
 * then request a render; the GL thread picks them up in onDrawFrame. Each frame goes from the
 * camera's external texture through cameraInputFilter into an offscreen framebuffer, through
 * filterGroup to the screen, is optionally read back as a photo, gets the watermark quad, and is
 * then redrawn into the MediaRecorder surface. Preview starts only once both the camera and the
 * SurfaceTexture exist, so startPreviewIfReady is called from both sides.
 */
package com.lorrotix.jingling.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.lorrotix.jingling.Constants;
import com.lorrotix.jingling.camera.CameraController;
import com.lorrotix.jingling.camera.SensorController;
import com.lorrotix.jingling.gpufilter.SlideGpuFilterGroup;
import com.lorrotix.jingling.gpufilter.basefilter.CameraInputFilter;
import com.lorrotix.jingling.gpufilter.basefilter.GPUImageFilter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机预览（Camera1 + OpenGL ES 2.0）。
 * 每一帧：相机外部纹理 →（转正、裁剪、美颜）→ 帧缓冲 → 当前滤镜 → 屏幕，再把水印画在 (left, top)；
 * 录像时同样的画面再画进 MediaRecorder 的输入 Surface。
 * setTakePhoto(true) 后的下一帧读回成 Bitmap，经 composePhoto 翻正并画上水印，交给 OnPhotoByGl。
 */
@SuppressWarnings("deprecation")
public class CameraView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /** 相机、录音权限是否已授予（页面在授权结果和 onResume 时写入） */
    public static boolean hasPermission = false;

    /** 拍到的照片（帧 + 水印），在绘制线程回调 */
    public interface OnPhotoByGl {
        /**
         * Receives a new bitmap made by composePhoto for this call; it runs on the GL thread, so
         * UI work must be posted to the main thread.
         */
        void getPhoto(Bitmap bitmap);
    }

    private static final String TAG = "CameraView";
    /**
     * EGL attribute asking for a config whose surfaces can feed a video encoder;
     * RecordableConfigChooser asks for it first, so the MediaRecorder surface can share the
     * preview's config.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Limits used by videoSize: the frame is scaled down until its long side fits 1920 and its
     * short side fits 1080, whichever limit is tighter.
     */
    private static final int MAX_VIDEO_LONG_SIDE = 1920;
    private static final int MAX_VIDEO_SHORT_SIDE = 1080;
    /** 对焦区域的半边长（相机坐标，全幅为 -1000..1000） */
    private static final int FOCUS_AREA_HALF = 100;

    /**
     * Full-viewport quad as the four corners bottom-left, bottom-right, top-left, top-right;
     * TEXTURE lists the matching texture corners in the same order.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /** 位图第一行在上，画位图时纹理坐标上下翻转 */
    private static final float[] TEXTURE_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Direct buffers in native byte order, because GL reads vertex data from native memory.
     */
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE);
    private final FloatBuffer flippedTextureBuffer = floatBuffer(TEXTURE_FLIPPED);

    private final CameraController cameraController = new CameraController();
    private final SlideGpuFilterGroup filterGroup = new SlideGpuFilterGroup();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written from the page or a worker thread and read on the GL thread, hence volatile; zoom and
     * lightOn are re-applied each time a camera is opened.
     */
    private volatile int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private volatile int viewWidth;
    private volatile int viewHeight;
    private volatile int zoom = 1;
    private volatile boolean lightOn;
    private volatile int beautyLevel;
    private volatile boolean takePhoto;
    private volatile CameraController.OnCameraInitedCallBack onCameraInitedCallBack;
    private volatile OnPhotoByGl onPhotoByGl;

    // 当前预览（开始预览后写入，绘制线程读取）
    private volatile int previewWidth;
    private volatile int previewHeight;
    /**
     * Defaults to 90 until the first successful startPreview replaces it with the camera's
     * orientation.
     */
    private volatile int previewOrientation = 90;
    private volatile boolean previewFront;

    // 水印
    private final Object stickerLock = new Object();
    /**
     * Guarded by stickerLock: the page writes them, updateStickerTexture uploads them on the GL
     * thread and composePhoto reads them; stickerChanged tells the GL thread to upload again.
     */
    private Bitmap waterMarker;
    private int waterMarkerLeft;
    private int waterMarkerTop;
    private boolean stickerChanged;

    // 绘制线程
    private volatile SurfaceTexture surfaceTexture;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    /**
     * GL-thread-only; these ids belong to the current EGL context, and onSurfaceCreated
     * regenerates or zeroes them when a new context is made.
     */
    private int oesTexture;
    private CameraInputFilter cameraInputFilter;
    private GPUImageFilter stickerFilter;
    private int frameBuffer;
    private int frameBufferTexture;
    private int stickerTexture;
    private boolean hasSticker;
    /**
     * Copies taken under stickerLock during upload, so drawSticker can run without the lock.
     */
    private int stickerLeft;
    private int stickerTop;
    private int stickerWidth;
    private int stickerHeight;
    /**
     * surfaceMatrix comes from the SurfaceTexture, displayMatrix holds the crop, mirror and
     * rotation, and textureTransform is their product passed to cameraInputFilter.
     */
    private final float[] surfaceMatrix = new float[16];
    private final float[] displayMatrix = new float[16];
    private final float[] textureTransform = new float[16];

    // 录像
    private final Object recordLock = new Object();
    private volatile String savePath;
    /**
     * Guarded by recordLock; mediaRecorder is non-null from a successful startRecord until
     * stopRecord. Recording frames are written only while neither pause flag is set.
     */
    private MediaRecorder mediaRecorder;
    private Surface recorderSurface;
    private int videoWidth;
    private int videoHeight;
    private boolean pausedByUser;
    private boolean pausedAuto;
    private android.opengl.EGLDisplay encoderDisplay;
    /**
     * Created lazily on the GL thread from recorderSurface and destroyed by releaseEncoderSurface.
     */
    private android.opengl.EGLSurface encoderSurface;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.opengl.Matrix.setIdentityM(surfaceMatrix, 0);
        // The client version and config chooser must be set before setRenderer, which starts the
        // GL thread.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new RecordableConfigChooser());
        setRenderer(this);
        // Frames are drawn only on requestRender, which onFrameAvailable calls for every camera
        // frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    // ---------------------------------------------------------------- 相机

    /** 当前相机编号（0 后置，1 前置） */
    public int getCameraId() {
        return cameraId;
    }

    /** 打开 cameraId 号相机并开始预览（可在工作线程调用）；打开后回报曝光补偿范围 */
    public void open(int cameraId) {
        openCamera(cameraId);
    }

    /**
     * A new Camera starts without the zoom and torch settings kept here, so they are applied
     * again. The preview starts now only if the GL side already made its SurfaceTexture; otherwise
     * onSurfaceCreated or onSurfaceChanged starts it. On failure cameraId keeps its old value and
     * false is returned.
     */
    private boolean openCamera(int id) {
        if (!cameraController.open(id)) {
            return false;
        }
        cameraId = id;
        cameraController.setZoom(zoom);
        cameraController.setTorch(lightOn);
        startPreviewIfReady();
        SensorController.getInstance().start(getContext());
        final int[] range = cameraController.getExposureRange();
        // The callback is read once into a local, so a concurrent setter cannot swap it between
        // the null check and the post; the three values from getExposureRange reach it on the main
        // thread.
        final CameraController.OnCameraInitedCallBack callBack = onCameraInitedCallBack;
        if (range != null && callBack != null) {
            mainHandler.post(() -> callBack.onBrightnessParam(range[0], range[1], range[2]));
        }
        return true;
    }

    /** 前后摄像头互换；另一个打不开时重新打开原来的 */
    public void switchCamera() {
        int current = cameraId;
        // Any id other than front switches to front; if the target fails to open, the current
        // camera is reopened so the preview does not stay dark.
        int target = current == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (!openCamera(target)) {
            openCamera(current);
        }
    }

    /** 相机和预览纹理都准备好时开始预览（尺寸按显示区域选） */
    private void startPreviewIfReady() {
        // Read once, because onSurfaceCreated on the GL thread can replace the texture meanwhile.
        SurfaceTexture texture = surfaceTexture;
        if (texture == null || !cameraController.startPreview(texture, frameWidth(), frameHeight())) {
            return;
        }
        // Saved for the GL thread, which uses them in updateTextureTransform and as the beauty
        // filter's texture size.
        previewWidth = cameraController.getPreviewWidth();
        previewHeight = cameraController.getPreviewHeight();
        previewOrientation = cameraController.getOrientation();
        previewFront = cameraController.isFront();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With hasPermission false the camera stays closed until open is called.
        if (hasPermission) {
            openCamera(cameraId);
        }
    }

    @Override
    public void onPause() {
        // The camera is released before the GL thread pauses; the encoder surface is released
        // through queueEvent so that EGL call runs on the GL thread.
        SensorController.getInstance().stop();
        cameraController.release();
        queueEvent(this::releaseEncoderSurface);
        super.onPause();
    }

    /** 预览区域的新尺寸（像素），按它重新选预览尺寸 */
    public void setViewSize(int width, int height) {
        // These sizes steer frameWidth and frameHeight only until onSurfaceChanged reports the
        // real surface size.
        viewWidth = width;
        viewHeight = height;
        startPreviewIfReady();
        requestRender();
    }

    /** 放大倍数（1 = 不放大） */
    public void setCameraZoom(int zoom) {
        this.zoom = zoom;
        cameraController.setZoom(zoom);
    }

    /** 曝光补偿（OnCameraInitedCallBack 回报的 min..max 之间） */
    public void setCameraBrightness(int brightness) {
        cameraController.setExposure(brightness);
    }

    /** 手电筒常亮 / 关闭 */
    public void switchLight(boolean open) {
        lightOn = open;
        cameraController.setTorch(open);
    }

    public void setOnCameraInitedCallBack(CameraController.OnCameraInitedCallBack callBack) {
        onCameraInitedCallBack = callBack;
    }

    /**
     * 对 point 附近对焦、测光。point 是页面换算后的点：x 在 0..Constants.screenWidth、
     * y 在 0..Constants.screenHeight，已按相机方向转过。结果回调 callback；相机拒绝对焦请求时回调失败。
     */
    public void onFocus(Point point, final Camera.AutoFocusCallback callback) {
        // Maps the point onto the camera's -1000..1000 area grid: with width 1080, x 540 gives
        // 540*2000/1080-1000 = 0, the centre, and x 0 gives -1000. The 200-wide square is then
        // clamped, so at the edge it shrinks to -1000..-900.
        int width = Constants.screenWidth > 0 ? Constants.screenWidth : frameWidth();
        int height = Constants.screenHeight > 0 ? Constants.screenHeight : frameHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int centerX = point.x * 2000 / width - 1000;
        int centerY = point.y * 2000 / height - 1000;
        Rect area = new Rect(clampArea(centerX - FOCUS_AREA_HALF), clampArea(centerY - FOCUS_AREA_HALF),
                clampArea(centerX + FOCUS_AREA_HALF), clampArea(centerY + FOCUS_AREA_HALF));
        // Empty only when the point lies so far outside that both edges clamp to the same bound;
        // no focus is requested then.
        if (area.isEmpty()) {
            return;
        }
        // A false result means the camera did not take the request; the failure is still reported
        // on the main thread, so the caller gets an answer whenever a camera exists.
        if (!cameraController.focus(area, callback)) {
            final Camera camera = cameraController.getCamera();
            if (camera != null && callback != null) {
                mainHandler.post(() -> callback.onAutoFocus(false, camera));
            }
        }
    }

    private static int clampArea(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    // ---------------------------------------------------------------- 滤镜、美颜

    /** 触摸交给滤镜组：左右滑动换滤镜。换了滤镜返回 true */
    public boolean onTouch(MotionEvent event) {
        // A swipe must cover a fifth of the view width and at least the system touch slop: a
        // 1080-wide view needs 216 px.
        int minDistance = Math.max(getWidth() / 5, ViewConfiguration.get(getContext()).getScaledTouchSlop());
        boolean changed = filterGroup.onTouchEvent(event, minDistance);
        if (changed) {
            requestRender();
        }
        return changed;
    }

    public void setOnFilterChangeListener(SlideGpuFilterGroup.OnFilterChangeListener listener) {
        filterGroup.setOnFilterChangeListener(listener);
    }

    /** 美颜等级 0（关）..5 */
    public void changeBeautyLevel(int level) {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0.
        beautyLevel = Math.max(0, Math.min(5, level));
        requestRender();
    }

    // ---------------------------------------------------------------- 水印、拍照

    /** 水印位图画进画面的 (left, top)（画面像素） */
    public void setWaterMarker(int left, int top, Bitmap bitmap) {
        synchronized (stickerLock) {
            waterMarker = bitmap;
            waterMarkerLeft = left;
            waterMarkerTop = top;
            stickerChanged = true;
        }
        requestRender();
    }

    /** 去掉水印 */
    public void clearWaterMarker() {
        synchronized (stickerLock) {
            waterMarker = null;
            stickerChanged = true;
        }
        requestRender();
    }

    /** 相机（重新）打开后，水印层从空开始：之前留下的水印去掉，直到下一次 setWaterMarker */
    public void stickerInit() {
        clearWaterMarker();
    }

    /** true：下一帧拍成照片交给 OnPhotoByGl */
    public void setTakePhoto(boolean takePhoto) {
        // onDrawFrame clears the flag when it takes the photo; setting false before the next frame
        // cancels the capture.
        this.takePhoto = takePhoto;
        if (takePhoto) {
            requestRender();
        }
    }

    public void setPhotoByGl(OnPhotoByGl onPhotoByGl) {
        this.onPhotoByGl = onPhotoByGl;
    }

    /**
     * 由读回的帧做照片：glReadPixels 的第一行在下，先上下翻正，再把水印画在 (left, top)。
     */
    private Bitmap composePhoto(Bitmap frame) {
        // glReadPixels rows start at the bottom; scale(1,-1) followed by a shift of height maps
        // row y to height - y, so with height 1440 row 0 lands at 1440, the bottom edge. The
        // watermark is added here on the CPU because onDrawFrame reads the frame before
        // drawSticker runs, so the photo gets it exactly once, at (left, top) in frame pixels.
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(1f, -1f);
        flip.postTranslate(0f, height);
        canvas.drawBitmap(frame, flip, null);
        synchronized (stickerLock) {
            if (waterMarker != null && !waterMarker.isRecycled()) {
                canvas.drawBitmap(waterMarker, waterMarkerLeft, waterMarkerTop, null);
            }
        }
        return photo;
    }

    /** 读回当前帧缓冲（宽 width 高 height） */
    private Bitmap readFrame(int width, int height) {
        // 4 bytes per RGBA pixel, so 1080x1440 needs 6,220,800 bytes. Called from onDrawFrame
        // after the filter draw and before drawSticker.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 bitmaps keep their pixels as R, G, B, A bytes in memory, so the GL_RGBA bytes
        // copy over without conversion.
        frame.copyPixelsFromBuffer(buffer);
        return frame;
    }

    // ---------------------------------------------------------------- 录像

    /** 录像文件的路径（mp4） */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** 开始录像（画面 + 麦克风）到 setSavePath 的文件 */
    public void startRecord() {
        // Ignored while already recording or with no save path. MediaRecorder needs its calls in
        // this order: sources, output format, then file, encoders and sizes, then prepare;
        // getSurface is valid only after prepare.
        synchronized (recordLock) {
            String path = savePath;
            if (mediaRecorder != null || path == null) {
                return;
            }
            int[] size = videoSize();
            if (size == null) {
                Log.e(TAG, "start record: no frame size");
                return;
            }
            // The Context constructor exists from API 31; older systems use the no-argument one.
            MediaRecorder recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new MediaRecorder(getContext()) : new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(path);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setVideoSize(size[0], size[1]);
                recorder.setVideoFrameRate(30);
                // Four bits per pixel per second: an 886x1920 video gets 886*1920*4 = 6,804,480
                // bps.
                recorder.setVideoEncodingBitRate(size[0] * size[1] * 4);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(96000);
                recorder.prepare();
                // Published before start; the GL thread turns it into an EGL surface on the next
                // drawToRecorder.
                recorderSurface = recorder.getSurface();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "start record", e);
                // On any failure the recorder is released and mediaRecorder stays null, so the
                // call leaves no recording state behind.
                recorder.release();
                recorderSurface = null;
                return;
            }
            mediaRecorder = recorder;
            videoWidth = size[0];
            videoHeight = size[1];
            pausedByUser = false;
            pausedAuto = false;
        }
        // Draws a frame straight away instead of waiting for the next camera frame.
        requestRender();
    }

    /** 视频尺寸：画面尺寸按比例缩到编码器常见上限以内，取偶数 */
    private int[] videoSize() {
        int width = frameWidth();
        int height = frameHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Example: a 1080x2340 frame gives min(1920/2340, 1080/1080) = 0.8205, so 886x1920; the
        // scale never exceeds 1, so small frames are not enlarged.
        float scale = Math.min(1f, Math.min(
                MAX_VIDEO_LONG_SIDE / (float) Math.max(width, height),
                MAX_VIDEO_SHORT_SIDE / (float) Math.min(width, height)));
        // & ~1 clears the lowest bit, rounding each side down to an even number.
        return new int[]{Math.round(width * scale) & ~1, Math.round(height * scale) & ~1};
    }

    /** 暂停录像；auto 表示页面进入后台时的自动暂停（与用户暂停分开记） */
    public void pause(boolean auto) {
        synchronized (recordLock) {
            if (mediaRecorder == null) {
                return;
            }
            // The recorder is paused only on the first of the two pauses; a second pause of the
            // other kind only sets its flag.
            boolean wasRecording = !pausedByUser && !pausedAuto;
            if (auto) {
                pausedAuto = true;
            } else {
                pausedByUser = true;
            }
            if (wasRecording) {
                try {
                    mediaRecorder.pause();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "pause", e);
                }
            }
        }
    }

    /** 继续录像；只解除同一种暂停，两种都解除后才真正继续 */
    public void resume(boolean auto) {
        synchronized (recordLock) {
            if (mediaRecorder == null) {
                return;
            }
            boolean wasPaused = pausedByUser || pausedAuto;
            if (auto) {
                pausedAuto = false;
            } else {
                pausedByUser = false;
            }
            // Example: user pause, then auto pause, then auto resume leaves pausedByUser set, so
            // recording continues only after the user also resumes.
            if (wasPaused && !pausedByUser && !pausedAuto) {
                try {
                    mediaRecorder.resume();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "resume", e);
                }
            }
        }
        requestRender();
    }

    /** 结束录像，写完文件；一帧也没录到时文件无效，删掉 */
    public void stopRecord() {
        synchronized (recordLock) {
            if (mediaRecorder == null) {
                return;
            }
            // The recorder is detached under recordLock first, so drawToRecorder, which checks
            // mediaRecorder under the same lock, stops drawing into it.
            MediaRecorder recorder = mediaRecorder;
            mediaRecorder = null;
            recorderSurface = null;
            try {
                // stop throws a RuntimeException when no valid data was received, for example when
                // no frame reached the encoder; the unusable file is then deleted.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop record", e);
                String path = savePath;
                if (path != null) {
                    new File(path).delete();
                }
            }
            recorder.release();
        }
        // The encoder's EGL surface is destroyed on the GL thread, which owns the EGL display.
        queueEvent(this::releaseEncoderSurface);
    }

    // ---------------------------------------------------------------- 绘制（GL 线程）

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread whenever a new EGL context is made; all GL objects of an earlier
        // context are gone by then.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        oesTexture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        SurfaceTexture old = surfaceTexture;
        // The new texture replaces the old one, which belonged to the lost context and is
        // released; startPreviewIfReady at the end points the camera at the new one.
        SurfaceTexture texture = new SurfaceTexture(oesTexture);
        texture.setOnFrameAvailableListener(this);
        surfaceTexture = texture;
        if (old != null) {
            old.release();
        }

        cameraInputFilter = new CameraInputFilter();
        cameraInputFilter.init();
        stickerFilter = new GPUImageFilter();
        stickerFilter.init();
        filterGroup.init();
        // 新的上下文：旧的纹理、帧缓冲、录像 Surface 都已失效
        frameBuffer = 0;
        // Zeroing instead of deleting keeps createFrameBuffer and updateStickerTexture from
        // deleting or binding ids of the lost context.
        frameBufferTexture = 0;
        stickerTexture = 0;
        releaseEncoderSurface();
        synchronized (stickerLock) {
            // Forces the next frame to upload the current watermark into the new context.
            stickerChanged = true;
        }
        startPreviewIfReady();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface size drives frameWidth and frameHeight from now on; the framebuffer is
        // rebuilt to match, and the preview size is chosen again.
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        createFrameBuffer(width, height);
        startPreviewIfReady();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int width = frameWidth();
        int height = frameHeight();
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Runs before drawing, so this frame uses the latest watermark.
        updateStickerTexture();

        SurfaceTexture texture = surfaceTexture;
        boolean drawn = false;
        // Until the SurfaceTexture, framebuffer and filter all exist the screen stays cleared to
        // black, and nothing goes to the recorder.
        if (texture != null && frameBuffer != 0 && cameraInputFilter != null) {
            // Latches the newest camera frame into oesTexture; it must run on the thread whose
            // context owns that texture, here the GL thread.
            texture.updateTexImage();
            texture.getTransformMatrix(surfaceMatrix);
            updateTextureTransform(width, height);
            // 相机 → 帧缓冲（转正、裁剪、美颜）
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glViewport(0, 0, width, height);
            cameraInputFilter.setTextureTransform(textureTransform);
            cameraInputFilter.setBeautyLevel(beautyLevel);
            cameraInputFilter.setTextureSize(previewWidth, previewHeight);
            cameraInputFilter.draw(oesTexture, cubeBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // 帧缓冲 → 滤镜 → 屏幕
            GLES20.glViewport(0, 0, width, height);
            filterGroup.draw(frameBufferTexture, cubeBuffer, textureBuffer);
            drawn = true;
        }

        // Checked after the filter draw and before drawSticker, so the readback has no watermark;
        // if nothing was drawn the photo is the black clear colour.
        if (takePhoto && width > 0 && height > 0) {
            takePhoto = false;
            Bitmap frame = readFrame(width, height);
            Bitmap photo = composePhoto(frame);
            // composePhoto copied the pixels into a new bitmap, so the readback can be freed at
            // once.
            frame.recycle();
            OnPhotoByGl callback = onPhotoByGl;
            if (callback != null) {
                callback.getPhoto(photo);
            }
        }

        // Scale 1 because the watermark coordinates are already in frame pixels.
        drawSticker(width, height, 1f);
        // Only a drawn frame leaves frameBufferTexture holding the current image for the recorder.
        if (drawn) {
            drawToRecorder(width, height);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on any thread; requestRender only schedules onDrawFrame on the GL thread.
        requestRender();
    }

    /** 画面尺寸：绘制表面的尺寸，还没有时用 setViewSize 的或 View 自身的尺寸 */
    private int frameWidth() {
        // Order: surface size, then the size from setViewSize, then the view's own layout size; 0
        // until one is known.
        if (surfaceWidth > 0) {
            return surfaceWidth;
        }
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    private int frameHeight() {
        if (surfaceHeight > 0) {
            return surfaceHeight;
        }
        return viewHeight > 0 ? viewHeight : getHeight();
    }

    /**
     * 显示坐标 → 相机纹理坐标：以中心为原点裁剪成显示区域的比例，前置镜像，
     * 再逆时针转相机方向的角度，最后乘 SurfaceTexture 自带的变换。
     */
    private void updateTextureTransform(int width, int height) {
        int orientation = previewOrientation;
        boolean rotated = orientation % 180 != 0;
        // With orientation 90 or 270 the sensor image is upright only after rotating, so its width
        // and height swap.
        float imageWidth = rotated ? previewHeight : previewWidth;
        float imageHeight = rotated ? previewWidth : previewHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        if (imageWidth > 0 && imageHeight > 0 && width > 0 && height > 0) {
            float viewAspect = width / (float) height;
            float imageAspect = imageWidth / imageHeight;
            // Crops the longer axis to match the view: preview 1920x1080 at 90 degrees is
            // 1080x1920 (aspect 0.5625); a 1080x1440 view (0.75) is wider, so scaleY = 0.5625/0.75
            // = 0.75 samples the middle 75% of the height.
            if (viewAspect > imageAspect) {
                scaleY = imageAspect / viewAspect;
            } else {
                scaleX = viewAspect / imageAspect;
            }
        }
        // Applied to a texture coordinate from right to left: move the centre to the origin, crop,
        // mirror for the front camera, rotate by the orientation, move back, then apply the
        // SurfaceTexture's own transform.
        android.opengl.Matrix.setIdentityM(displayMatrix, 0);
        android.opengl.Matrix.translateM(displayMatrix, 0, 0.5f, 0.5f, 0f);
        android.opengl.Matrix.rotateM(displayMatrix, 0, orientation, 0f, 0f, 1f);
        if (previewFront) {
            android.opengl.Matrix.scaleM(displayMatrix, 0, -1f, 1f, 1f);
        }
        android.opengl.Matrix.scaleM(displayMatrix, 0, scaleX, scaleY, 1f);
        android.opengl.Matrix.translateM(displayMatrix, 0, -0.5f, -0.5f, 0f);
        android.opengl.Matrix.multiplyMM(textureTransform, 0, surfaceMatrix, 0, displayMatrix, 0);
    }

    private void createFrameBuffer(int width, int height) {
        // Only ids made in this context are deleted, because onSurfaceCreated resets them to 0.
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameBufferTexture}, 0);
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        frameBufferTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTexture);
        // A null data pointer allocates storage of width x height without filling it; every frame
        // overwrites it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static void setTextureParameters(int target) {
        // Linear filtering with no mipmaps and CLAMP_TO_EDGE wrapping; OpenGL ES 2.0 needs both
        // for non-power-of-two textures and external textures.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** 水印变了时重新上传纹理 */
    private void updateStickerTexture() {
        // The whole upload runs under stickerLock, so waterMarker cannot change or be swapped
        // mid-upload.
        synchronized (stickerLock) {
            if (!stickerChanged) {
                return;
            }
            stickerChanged = false;
            Bitmap bitmap = waterMarker;
            if (bitmap == null || bitmap.isRecycled()) {
                // The texture id is kept for reuse; only hasSticker turns drawing off.
                hasSticker = false;
                return;
            }
            if (stickerTexture == 0) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                stickerTexture = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture);
            setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            stickerLeft = waterMarkerLeft;
            stickerTop = waterMarkerTop;
            stickerWidth = bitmap.getWidth();
            stickerHeight = bitmap.getHeight();
            hasSticker = true;
        }
    }

    /** 把水印画在目标表面上（scale：目标像素 / 画面像素） */
    private void drawSticker(int targetWidth, int targetHeight, float scale) {
        if (!hasSticker || stickerTexture == 0 || stickerFilter == null) {
            return;
        }
        // Converts the top-left frame position to GL's bottom-left viewport. For the screen,
        // target 1440, top 100 and height 200 give bottom 1140; for the recorder, frame width 1080
        // and video width 886 give scale 0.82, so a 300-wide sticker draws 246 wide.
        int width = Math.round(stickerWidth * scale);
        int height = Math.round(stickerHeight * scale);
        int left = Math.round(stickerLeft * scale);
        int bottom = targetHeight - Math.round(stickerTop * scale) - height;
        GLES20.glViewport(left, bottom, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        // 上传的位图是预乘 alpha 的
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        stickerFilter.draw(stickerTexture, cubeBuffer, flippedTextureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Restores the full viewport for the draws that follow.
        GLES20.glViewport(0, 0, targetWidth, targetHeight);
    }

    /** 录像中（未暂停）时把这一帧（滤镜 + 水印）画进 MediaRecorder 的 Surface */
    private void drawToRecorder(int width, int height) {
        // Skipped while paused, so paused time sends no frames to the encoder.
        synchronized (recordLock) {
            if (mediaRecorder == null || pausedByUser || pausedAuto) {
                return;
            }
            if (encoderSurface == null && !createEncoderSurface()) {
                return;
            }
            // The encoder surface is made current with the same context, so frameBufferTexture and
            // the filters can be used on it; the earlier draw and read surfaces are saved so the
            // screen surface is current again afterwards.
            android.opengl.EGLContext context = EGL14.eglGetCurrentContext();
            android.opengl.EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            android.opengl.EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            if (!EGL14.eglMakeCurrent(encoderDisplay, encoderSurface, encoderSurface, context)) {
                return;
            }
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filterGroup.draw(frameBufferTexture, cubeBuffer, textureBuffer);
            drawSticker(videoWidth, videoHeight, videoWidth / (float) width);
            // Stamps the frame with the monotonic clock in nanoseconds before swapBuffers hands it
            // to the encoder.
            EGLExt.eglPresentationTimeANDROID(encoderDisplay, encoderSurface, System.nanoTime());
            EGL14.eglSwapBuffers(encoderDisplay, encoderSurface);
            // encoderDisplay is the display taken from the current context in
            // createEncoderSurface, so it is the right one for restoring the screen surface.
            EGL14.eglMakeCurrent(encoderDisplay, drawSurface, readSurface, context);
            GLES20.glViewport(0, 0, width, height);
        }
    }

    /** 用当前上下文的配置，在 MediaRecorder 的 Surface 上建 EGL 窗口表面 */
    private boolean createEncoderSurface() {
        // A window surface must use the context's own config to be made current with it, so the
        // config id is queried from the context and looked up again.
        Surface surface = recorderSurface;
        android.opengl.EGLDisplay display = EGL14.eglGetCurrentDisplay();
        android.opengl.EGLContext context = EGL14.eglGetCurrentContext();
        if (surface == null || display == null || display == EGL14.EGL_NO_DISPLAY
                || context == null || context == EGL14.EGL_NO_CONTEXT) {
            return false;
        }
        int[] configId = new int[1];
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        int[] count = new int[1];
        int[] attributes = {EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE};
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            return false;
        }
        android.opengl.EGLSurface created = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                new int[]{EGL14.EGL_NONE}, 0);
        // On failure the EGL error code is logged and false returned; drawToRecorder then tries
        // again on the next frame.
        if (created == null || created == EGL14.EGL_NO_SURFACE) {
            Log.e(TAG, "encoder surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return false;
        }
        encoderDisplay = display;
        encoderSurface = created;
        return true;
    }

    private void releaseEncoderSurface() {
        // Uses recordLock so drawToRecorder cannot be using the surface while it is destroyed.
        synchronized (recordLock) {
            if (encoderSurface != null) {
                EGL14.eglDestroySurface(encoderDisplay, encoderSurface);
                encoderSurface = null;
            }
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float; position 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** RGBA8888、ES 2.0，尽量选能用于录像（EGL_RECORDABLE_ANDROID）的配置 */
    private static class RecordableConfigChooser implements GLSurfaceView.EGLConfigChooser {
        private static final int EGL_OPENGL_ES2_BIT = 4;

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // First asks for RGBA8 with recordable surfaces; the fallback drops alpha and the
            // recordable bit, and then createEncoderSurface may fail, leaving recording without
            // frames.
            EGLConfig config = choose(egl, display, new int[]{
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE});
            if (config == null) {
                config = choose(egl, display, new int[]{
                        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE});
            }
            if (config == null) {
                // Without any ES 2.0 config the renderer cannot start, so this is thrown from the
                // GL thread.
                throw new IllegalArgumentException("no EGL config for OpenGL ES 2.0");
            }
            return config;
        }

        private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attributes) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Takes only the first matching config returned by EGL.
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] < 1) {
                return null;
            }
            return configs[0];
        }
    }
}
