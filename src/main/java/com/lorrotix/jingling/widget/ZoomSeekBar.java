/*
 * Camera zoom slider whose progress value is used directly as the zoom factor, from 1 to 10. An
 * internal OnSeekBarChangeListener forwards every SeekBar callback unchanged to the
 * OnSeekChangeListener given through setListener.
 */
package com.lorrotix.jingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Zoom bar of the camera screen. Its progress is the zoom factor itself, from 1 (1x) to 10 (10x),
 * the same values as the 1x/5x/10x buttons; setProgress also reaches the listener
 * (fromUser false), as SeekBar does.
 */
public class ZoomSeekBar extends SeekBar {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 10;

    private OnSeekChangeListener listener;

    public ZoomSeekBar(Context context) {
        this(context, null);
    }

    public ZoomSeekBar(Context context, AttributeSet attrs) {
        // Passing the platform seekBarStyle attribute keeps the standard SeekBar look for the one-
        // and two-argument constructors.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ZoomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setMin needs API level 26 or higher. With a min of 1 and a max of 10 the bar has ten
        // positions, so progress 5 means 5x.
        setMin(MIN_ZOOM);
        setMax(MAX_ZOOM);
        // This is the bar's only platform listener. Calling setOnSeekBarChangeListener from
        // outside, instead of setListener, would replace it and stop the forwarding.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSeekChangeListener {
        void onProgressChanged(SeekBar view, int value, boolean fromUser);

        void onStartTrackingTouch(SeekBar view);

        void onStopTrackingTouch(SeekBar view);
    }
}
