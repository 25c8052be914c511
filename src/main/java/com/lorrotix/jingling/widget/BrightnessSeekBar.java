/*
 * Seek bar for exposure whose range is fixed to 0..100 in every constructor. It installs its own
 * OnSeekBarChangeListener once and forwards the three callbacks to an OnSeekChangeListener set
 * through setListener. A null listener simply drops events, so the listener can be set or cleared
 * at any time.
 */
package com.lorrotix.jingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Brightness (exposure) bar of the camera screen. Its progress is a percentage, 0 to 100, of the
 * camera's exposure range (the activity maps it onto min..max); setProgress reports to the
 * listener (fromUser false), as SeekBar does.
 */
public class BrightnessSeekBar extends SeekBar {

    private static final int MAX_PERCENT = 100;

    private OnSeekChangeListener listener;

    public BrightnessSeekBar(Context context) {
        this(context, null);
    }

    public BrightnessSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BrightnessSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setMin needs API level 26 or higher; together with setMax it fixes the range whatever
        // the layout attributes say.
        setMin(0);
        setMax(MAX_PERCENT);
        // This internal listener is the only one SeekBar keeps; calling setOnSeekBarChangeListener
        // from outside would replace it and stop the forwarding, so use setListener instead.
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

    /**
     * Replaces any earlier listener; passing null stops forwarding without detaching the internal
     * one.
     */
    public void setListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSeekChangeListener {
        void onProgressChanged(SeekBar view, int value, boolean fromUser);

        void onStartTrackingTouch(SeekBar view);

        void onStopTrackingTouch(SeekBar view);
    }
}
