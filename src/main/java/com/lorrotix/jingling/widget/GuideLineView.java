package com.lorrotix.jingling.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Reference lines over the preview: two vertical and two horizontal lines cutting the view into a
 * 3x3 grid (rule of thirds).
 */
public class GuideLineView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideLineView(Context context) {
        this(context, null);
    }

    public GuideLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(0x99FFFFFF);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * Called after the preview area (layoutParams) changed: lays the view out again and redraws
     * the lines for the new size.
     */
    public void updateLineView() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        for (int i = 1; i <= 2; i++) {
            float x = w * i / 3f;
            float y = h * i / 3f;
            canvas.drawLine(x, 0, x, h, linePaint);
            canvas.drawLine(0, y, w, y, linePaint);
        }
    }
}
