/*
 * Detects that the phone has moved and then held still, using accelerometer samples compared one
 * to the next. A sample counts as movement when any axis differs from the previous sample by more
 * than 1.4 m/s²; once moving, the first calm sample more than 500 ms after the last movement
 * clears the flag and calls the listener once. start registers with the sensor manager once and
 * stop unregisters; the single shared instance keeps its listener between uses.
 */
package com.lorrotix.jingling.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 加速度传感器（单例）：手机移动后重新静止下来时，通知 CameraFocusListener 重新对焦。
 * CameraView 在相机打开时 start，onPause 时 stop。
 */
public class SensorController implements SensorEventListener {

    /** 手机移动后静止下来时回调（主线程） */
    public interface CameraFocusListener {
        void onFocus();
    }

    /** 任一轴的加速度变化超过它（m/s²）就算在移动 */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** 最后一次移动后这么久（毫秒）没有再动，就算静止 */
    private static final long SETTLE_MILLIS = 500;

    /**
     * One shared instance, created on first getInstance.
     */
    private static SensorController instance;

    private SensorManager sensorManager;
    private CameraFocusListener cameraFocusListener;
    private boolean hasLast;
    private float lastX, lastY, lastZ;
    private boolean moving;
    private long lastMoveTime;

    public static synchronized SensorController getInstance() {
        if (instance == null) {
            instance = new SensorController();
        }
        return instance;
    }

    private SensorController() {
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        cameraFocusListener = listener;
    }

    /** 开始监听加速度传感器（重复调用只注册一次；没有该传感器时什么也不做） */
    public synchronized void start(Context context) {
        // A non-null sensorManager means the listener is registered, so repeat calls return here.
        if (sensorManager != null) {
            return;
        }
        SensorManager manager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        // Reset so the first sample after start only becomes the baseline and can't trigger a
        // focus by itself.
        hasLast = false;
        moving = false;
        // sensorManager is stored only when registration succeeds, so a failed start can be
        // retried and stop then does nothing.
        if (manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)) {
            sensorManager = manager;
        }
    }

    /** 停止监听 */
    public synchronized void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Samples from other sensor types are dropped; an event with no sensor attached is still
        // handled.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = SystemClock.elapsedRealtime();
        if (hasLast) {
            float delta = Math.max(Math.abs(x - lastX), Math.max(Math.abs(y - lastY), Math.abs(z - lastZ)));
            if (delta > MOVE_THRESHOLD) {
                moving = true;
                lastMoveTime = now;
            } else if (moving && now - lastMoveTime > SETTLE_MILLIS) {
                moving = false;
                // The field is read once, so the null check and the call use the same listener.
                CameraFocusListener listener = cameraFocusListener;
                if (listener != null) {
                    listener.onFocus();
                }
            }
        }
        // The baseline always moves to the latest sample, so each delta is between consecutive
        // samples, not measured from a rest position.
        hasLast = true;
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
