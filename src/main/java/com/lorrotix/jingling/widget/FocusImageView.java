package com.lorrotix.jingling.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen overlay that draws the focus ring where the user tapped: white while focusing,
 * green on success, red on failure; the ring then hides after a short delay.
 */
public class FocusImageView extends View {

    private static final int COLOR_FOCUSING = 0xFFFFFFFF;
    private static final int COLOR_SUCCESS = 0xFF4CAF50;
    private static final int COLOR_FAILED = 0xFFF44336;
    private static final long HIDE_AFTER_RESULT_MS = 800;
    /** Hides the ring if no focus result ever arrives. */
    private static final long HIDE_WITHOUT_RESULT_MS = 3000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final Runnable hideRunnable = this::hideFocus;

    private boolean focusing = false;
    private float centerX;
    private float centerY;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 35 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(COLOR_FOCUSING);
    }

    /**
     * Shows the ring centred on point, given in screen coordinates (MotionEvent raw x/y).
     */
    public void startFocus(Point point) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        centerX = point.x - location[0];
        centerY = point.y - location[1];
        focusing = true;
        ringPaint.setColor(COLOR_FOCUSING);
        setVisibility(VISIBLE);
        invalidate();
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_WITHOUT_RESULT_MS);
    }

    /** Focus succeeded: the ring turns green, then hides. Does nothing if no ring is shown. */
    public void onFocusSuccess() {
        showResult(COLOR_SUCCESS);
    }

    /** Focus failed: the ring turns red, then hides. Does nothing if no ring is shown. */
    public void onFocusFailed() {
        showResult(COLOR_FAILED);
    }

    private void showResult(int color) {
        if (!focusing) {
            return;
        }
        ringPaint.setColor(color);
        invalidate();
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_AFTER_RESULT_MS);
    }

    private void hideFocus() {
        focusing = false;
        setVisibility(INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!focusing) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        // A small centre dot marks the focus point itself.
        canvas.drawCircle(centerX, centerY, ringPaint.getStrokeWidth(), ringPaint);
    }
}
