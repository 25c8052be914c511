/*
 * Lays out a list of labels in equal-width cells across the view, highlights one selected index
 * and turns touches into index changes. setItems replaces the list and keeps the selection only
 * while it stays in range. onMeasure asks for space in proportion to the text size, and onDraw
 * centres each label in its cell. onTouchEvent remembers where the finger went down, then on
 * release treats the gesture as either a swipe or a tap. Both end in selectIndex, the one path
 * that updates selectedIndex and notifies the listener.
 */
package com.lorrotix.jingling.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of text items (the camera's mode tabs). Each item gets an equal share of the
 * width; the selected one is drawn highlighted with a dot under it. A tap on an item or a
 * horizontal swipe (left = next, right = previous) selects it.
 */
public class MyWheelView extends View {

    private static final int COLOR_NORMAL = 0xCCFFFFFF;
    private static final int COLOR_SELECTED = 0xFFFFC107;

    private final List<String> items = new ArrayList<>();
    /**
     * This is an index into items. When the list is empty it is held at 0.
     */
    private int selectedIndex = 0;
    private OnWheelItemSelectedListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    /**
     * This is the distance in pixels a finger may drift and still count as a tap rather than a
     * swipe.
     */
    private final int touchSlop;
    /**
     * These are set on ACTION_DOWN and compared against the ACTION_UP position.
     */
    private float downX;
    private float downY;

    public MyWheelView(Context context) {
        this(context, null);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The index is reset here without calling the listener. For example, if five items shrink
        // to two while index 4 is selected, item 0 becomes highlighted silently.
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
        // A layout pass is needed because the wanted width in onMeasure depends on the label
        // texts.
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at index; the listener hears about it when the selection changes.
     */
    public void selectIndex(int index) {
        // Swipes past either end arrive here as -1 or items.size() and are dropped. Choosing the
        // current index again does not notify the listener.
        if (index < 0 || index >= items.size() || index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        invalidate();
        if (listener != null) {
            // The item under the highlight changed, then the selection settled on it.
            listener.onWheelItemChanged(this, index);
            listener.onWheelItemSelected(this, index);
        }
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The height is the text line height times 2.2, which leaves room for the dot. For
        // example, ascent -14 and descent 4 give 18 * 2.2 = 39.6, rounded up to 40, plus padding.
        int wantedHeight = (int) Math.ceil((fm.descent - fm.ascent) * 2.2f)
                + getPaddingTop() + getPaddingBottom();
        int wantedWidth = getSuggestedMinimumWidth();
        for (String item : items) {
            // Each label adds its text width plus 60 percent, so a 50 px label contributes 80.
            wantedWidth += (int) Math.ceil(textPaint.measureText(item) * 1.6f);
        }
        wantedWidth += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float cellWidth = getCellWidth();
        float contentTop = getPaddingTop();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This centres the text vertically. With a top of 0, a height of 100, ascent -14 and
        // descent 4, the baseline is 50 - (-10 / 2) = 55.
        float baseline = contentTop + contentHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < items.size(); i++) {
            // With a content width of 300 and three items, each cell is 100 wide, so item 1 is
            // centred at x 150.
            float centerX = getPaddingLeft() + cellWidth * i + cellWidth / 2f;
            boolean selected = i == selectedIndex;
            textPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            textPaint.setFakeBoldText(selected);
            canvas.drawText(items.get(i), centerX, baseline, textPaint);
            if (selected) {
                // The dot sits one dot diameter below the text's descent. It shares the text
                // paint, so it takes the selected colour.
                canvas.drawCircle(centerX, baseline + fm.descent + dotRadius * 2, dotRadius, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // Not consuming ACTION_DOWN on an empty list means the view receives no later events
            // of that gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe must move horizontally beyond the slop and more than it moves
                // vertically. Diagonal moves that fail this, but exceed the slop, are ignored.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // Swipe left shows the next item, swipe right the previous one.
                    selectIndex(dx < 0 ? selectedIndex + 1 : selectedIndex - 1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    performClick();
                    // For example, x 250 with no padding and 100 px cells gives index 2. Taps in
                    // the padding can fall outside the range, so the result is clamped.
                    int index = (int) ((event.getX() - getPaddingLeft()) / getCellWidth());
                    selectIndex(Math.max(0, Math.min(items.size() - 1, index)));
                }
                return true;
            default:
                return true;
        }
    }

    private float getCellWidth() {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The floor of 1 keeps the width positive before layout or when padding exceeds the width.
        return Math.max(1f, contentWidth / items.size());
    }

    public interface OnWheelItemSelectedListener {
        /** The selection settled on position. */
        void onWheelItemSelected(MyWheelView wheelView, int position);

        /** The highlighted item changed to position (called just before onWheelItemSelected). */
        void onWheelItemChanged(MyWheelView wheelView, int position);
    }
}
