/*
 * Bottom action bar shown after a capture. The constructor inflates its three-button layout into
 * this horizontal LinearLayout and wires each button to the matching method of one
 * OnOperationChooseListener, which is registered later through setOnOperationChooseListener.
 */
package com.lorrotix.jingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lorrotix.jingling.R;

/**
 * 拍摄后的操作栏：重拍 / 保存 / 分享，点击交给 OnOperationChooseListener
 */
public class RecordAfterOperationView extends LinearLayout {

    /**
     * One receiver serves all three buttons. While it is null, taps are ignored, and setting a new
     * one replaces the old.
     */
    private OnOperationChooseListener listener;

    public RecordAfterOperationView(Context context) {
        this(context, null);
    }

    public RecordAfterOperationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAfterOperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_record_after_operation, this, true);
        findViewById(R.id.tv_operation_repeat).setOnClickListener(v -> {
            if (listener != null) listener.repeat();
        });
        findViewById(R.id.tv_operation_save).setOnClickListener(v -> {
            if (listener != null) listener.save();
        });
        findViewById(R.id.tv_operation_share).setOnClickListener(v -> {
            if (listener != null) listener.share();
        });
    }

    public void setOnOperationChooseListener(OnOperationChooseListener listener) {
        this.listener = listener;
    }

    public interface OnOperationChooseListener {
        void repeat();

        void save();

        void share();
    }
}
