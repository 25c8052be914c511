/*
 * Owns at most one android.hardware.Camera and the preview state tied to it. Every public method
 * is synchronized on the instance, so opening, previewing and setting changes from different
 * threads run one at a time. open releases any earlier camera and turns on continuous-picture
 * focus where offered; startPreview picks a preview size and sends output to a SurfaceTexture;
 * each setter reads the current Parameters, changes one setting and writes them back. Calls that
 * need a camera return false or null, or do nothing, when none is open.
 */
package com.lorrotix.jingling.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera1 的封装：打开/释放、预览尺寸、对焦区域、缩放、曝光补偿、手电筒。
 * 各方法可在不同线程调用（互相加锁）。
 */
@SuppressWarnings("deprecation")
public class CameraController {

    /** 相机打开后回报曝光补偿的范围与当前值 */
    public interface OnCameraInitedCallBack {
        void onBrightnessParam(int min, int current, int max);
    }

    private static final String TAG = "CameraController";
    /** 预览尺寸的长边上限 */
    private static final int MAX_PREVIEW_LONG_SIDE = 1920;

    private Camera camera;
    private int cameraId;
    /**
     * True from a successful startPreview until the next stop or release.
     */
    private boolean previewing;
    private SurfaceTexture previewTexture;
    private int previewWidth;
    private int previewHeight;

    /** 打开 cameraId 号相机（先释放已打开的），成功返回 true */
    public synchronized boolean open(int cameraId) {
        // Releasing first means a second open never keeps the old camera, and it clears previewing
        // so the next startPreview starts fresh.
        release();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId, e);
            camera = null;
            return false;
        }
        // Covers a null result as well as the thrown error caught above.
        if (camera == null) {
            return false;
        }
        this.cameraId = cameraId;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // A failure here is only logged; open still returns true because the camera is open
            // and keeps its default focus mode.
            Log.w(TAG, "focus mode", e);
        }
        return true;
    }

    /** 停止预览并释放相机 */
    public synchronized void release() {
        // With no camera open there is nothing to stop, but the preview state below is cleared
        // either way.
        if (camera != null) {
            try {
                // stopPreview can throw when preview is not running; the error is ignored so the
                // release below still happens.
                camera.stopPreview();
            } catch (RuntimeException ignore) {
                // 已经停止
            }
            camera.release();
            camera = null;
        }
        previewing = false;
        previewTexture = null;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    private Camera.CameraInfo cameraInfo() {
        // Returns null for an id at or past the device's camera count instead of asking for its
        // info; the callers then use their fixed fallbacks.
        if (cameraId >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /** 当前相机是否前置（查不到信息时 1 号算前置） */
    public synchronized boolean isFront() {
        Camera.CameraInfo info = cameraInfo();
        if (info == null) {
            return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** 画面需要顺时针转多少度才是正的（查不到信息时后置 90、前置 270） */
    public synchronized int getOrientation() {
        Camera.CameraInfo info = cameraInfo();
        if (info == null) {
            return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        }
        return info.orientation;
    }

    public synchronized int getPreviewWidth() {
        return previewWidth;
    }

    public synchronized int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * 按显示区域 viewWidth x viewHeight 选预览尺寸，预览输出到 texture。
     * 已经以同样的尺寸预览到同一个 texture 时不重启。成功返回 true。
     */
    public synchronized boolean startPreview(SurfaceTexture texture, int viewWidth, int viewHeight) {
        if (camera == null || texture == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(), viewWidth, viewHeight);
            // Leaves a running preview alone when the texture is the same object and the chosen
            // size equals the current one, so repeated calls with the same view don't stop and
            // restart it.
            if (previewing && texture == previewTexture && size != null
                    && size.width == previewWidth && size.height == previewHeight) {
                return true;
            }
            // Preview must be stopped before the preview size changes, as Camera.Parameters
            // requires.
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            // When no size could be chosen, the camera keeps whatever preview size it had.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            // Reads back the size actually in effect, so previewWidth and previewHeight match the
            // camera even when size was null.
            Camera.Size current = camera.getParameters().getPreviewSize();
            previewWidth = current.width;
            previewHeight = current.height;
            // The texture is attached before startPreview so frames have somewhere to go.
            camera.setPreviewTexture(texture);
            camera.startPreview();
            previewing = true;
            previewTexture = texture;
            return true;
        } catch (IOException | RuntimeException e) {
            // On any failure the method returns false and previewTexture keeps its old value.
            Log.e(TAG, "start preview", e);
            return false;
        }
    }

    /**
     * 宽高比（长边/短边）最接近显示区域的尺寸，同比例时取长边不超过上限的最大者。
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int viewWidth, int viewHeight) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // The target is long side over short side, so portrait and landscape views compare alike,
        // e.g. a 1080x2160 view gives 2.0; with a zero or negative view size, 4:3 is used.
        float target = viewWidth > 0 && viewHeight > 0
                ? Math.max(viewWidth, viewHeight) / (float) Math.min(viewWidth, viewHeight)
                : 4f / 3f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            // Sizes with a long side over 1920 are skipped, and a zero short side is skipped
            // because it would give an infinite ratio.
            if (longSide > MAX_PREVIEW_LONG_SIDE || shortSide == 0) {
                continue;
            }
            float diff = Math.abs(longSide / (float) shortSide - target);
            // Ratios within 0.01 of the best count as equal, and then the larger area wins;
            // otherwise the smaller difference wins. For target 2.0: 1920x1080 (1.78, diff 0.22)
            // is taken first, 1280x720 has the same ratio but a smaller area so 1920x1080 stays,
            // and 2160x1080 is skipped for its long side.
            boolean sameRatio = Math.abs(diff - bestDiff) < 0.01f;
            if (best == null || (!sameRatio && diff < bestDiff)
                    || (sameRatio && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // If every size was skipped, the first supported size is used.
        return best != null ? best : sizes.get(0);
    }

    /** 曝光补偿 {最小, 当前, 最大}；相机未打开返回 null */
    public synchronized int[] getExposureRange() {
        if (camera == null) {
            return null;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            return new int[]{parameters.getMinExposureCompensation(),
                    parameters.getExposureCompensation(),
                    parameters.getMaxExposureCompensation()};
        } catch (RuntimeException e) {
            Log.w(TAG, "exposure", e);
            return null;
        }
    }

    /** 设置曝光补偿（超出范围时取边界） */
    public synchronized void setExposure(int value) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            // A range of 0 to 0 means the camera has no exposure compensation, so nothing is set.
            if (min == 0 && max == 0) {
                return;
            }
            // Clamped to the range, e.g. value 5 with range -3..3 sets 3.
            parameters.setExposureCompensation(Math.max(min, Math.min(max, value)));
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "set exposure", e);
        }
    }

    /** 按放大倍数（1 = 不放大）选最接近的缩放级别；不支持缩放时什么也不做 */
    public synchronized void setZoom(int factor) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            List<Integer> ratios = parameters.getZoomRatios();
            // Zoom ratios are in hundredths, with 100 meaning 1x, so factor 2 aims for 200.
            int target = factor * 100;
            int best = 0;
            if (ratios != null) {
                for (int i = 0; i < ratios.size(); i++) {
                    // Keeps the index with the closest ratio; on a tie the lower index stays. E.g.
                    // ratios [100, 150, 200, 250] and factor 2 give index 2.
                    if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(best) - target)) {
                        best = i;
                    }
                }
            }
            // The zoom value is an index into the ratio list, capped at getMaxZoom.
            parameters.setZoom(Math.min(best, parameters.getMaxZoom()));
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "set zoom", e);
        }
    }

    /** 手电筒常亮 / 关闭；相机不支持常亮时什么也不做 */
    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // The requested mode itself is checked, so turning off also does nothing on a camera
            // that doesn't list the off mode.
            if (flashModes == null || !flashModes.contains(mode)) {
                return;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "set torch", e);
        }
    }

    /**
     * 对 area（相机坐标 -1000..1000）对焦并测光，结果回调 callback。发出了对焦请求返回 true。
     */
    public synchronized boolean focus(Rect area, Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Weight 1000 is the highest allowed; as the only area it carries all the weight.
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            // Focus and metering areas are set only where the camera supports at least one area of
            // that kind.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                // AUTO makes autoFocus run a single scan on the area; it stays AUTO afterwards,
                // since only open sets continuous mode again.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // Any focus scan in progress is cancelled so the new request starts from scratch.
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "focus", e);
            return false;
        }
    }
}
