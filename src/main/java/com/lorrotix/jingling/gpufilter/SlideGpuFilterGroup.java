/*
 * Turns horizontal swipes into a cyclic filter choice on the touch thread and draws with the
 * matching filter on the GL thread. The threads share currentIndex; draw compares it with the
 * index of the filter it last built and rebuilds the program when they differ. init must be called
 * after each new GL context, then draw on every frame.
 */
package com.lorrotix.jingling.gpufilter;

import android.view.MotionEvent;

import com.lorrotix.jingling.gpufilter.basefilter.GPUImageFilter;
import com.lorrotix.jingling.gpufilter.helper.MagicFilterFactory;
import com.lorrotix.jingling.gpufilter.helper.MagicFilterType;

import java.nio.FloatBuffer;

/**
 * 预览滤镜组：左滑换下一个滤镜、右滑换上一个（首尾相接），换了就告诉 OnFilterChangeListener。
 * 滤镜程序在 GL 线程上下一次 draw 时换成新的。
 */
public class SlideGpuFilterGroup {

    /** 可选的滤镜，第一个是原色 */
    public static final MagicFilterType[] types = {
            MagicFilterType.NONE,
            MagicFilterType.VIVID,
            MagicFilterType.NOSTALGIA,
            MagicFilterType.GRAY,
            MagicFilterType.SILVER,
            MagicFilterType.SEPIA,
            MagicFilterType.COOL,
            MagicFilterType.WARM,
            MagicFilterType.FRESH,
            MagicFilterType.BRIGHT,
            MagicFilterType.ROMANCE
    };

    /** 滑动换了滤镜时回调（触摸所在线程） */
    public interface OnFilterChangeListener {
        void onFilterChange(MagicFilterType type);
    }

    /**
     * Written by onTouchEvent and read by draw on another thread, hence volatile.
     */
    private volatile int currentIndex = 0;
    private OnFilterChangeListener onFilterChangeListener;
    private float downX;
    private float downY;
    private boolean tracking;

    // GL 线程
    private GPUImageFilter filter;
    /**
     * -1 matches no index, so the first draw always builds a filter.
     */
    private int filterIndex = -1;

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        onFilterChangeListener = listener;
    }

    /**
     * 处理触摸：按下到抬起横向移动超过 minDistance 像素（且横向多于纵向）算一次滑动。
     * 换了滤镜返回 true。
     */
    public boolean onTouchEvent(MotionEvent event, int minDistance) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                return false;
            case MotionEvent.ACTION_UP:
                // An up with no tracked down, as after a cancel, is ignored.
                if (!tracking) {
                    return false;
                }
                tracking = false;
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // For minDistance 100: dx -150 with dy 40 is a swipe; dx -150 with dy 160 is not;
                // an exact diagonal is rejected too.
                if (Math.abs(dx) < minDistance || Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                int step = dx < 0 ? 1 : -1;
                // Adding types.length keeps the sum non-negative before %, so with 11 types, index
                // 0 going back gives (0 - 1 + 11) % 11 = 10 and index 10 going forward gives 0.
                currentIndex = (currentIndex + step + types.length) % types.length;
                OnFilterChangeListener listener = onFilterChangeListener;
                if (listener != null) {
                    listener.onFilterChange(types[currentIndex]);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }

    /** GL 上下文新建后调用：旧程序随旧上下文失效，下一次 draw 重新建 */
    public void init() {
        filter = null;
        filterIndex = -1;
    }

    /** 用当前滤镜把 textureId 画到当前视口（GL 线程） */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // One read of currentIndex serves the compare, the build and filterIndex, so a swipe
        // during draw cannot mix two indexes.
        int index = currentIndex;
        if (filter == null || index != filterIndex) {
            if (filter != null) {
                filter.destroy();
            }
            GPUImageFilter next = MagicFilterFactory.initFilters(types[index]);
            // NONE yields null from the factory, which falls back to the identity colour filter.
            filter = next != null ? next : new GPUImageFilter();
            filter.init();
            filterIndex = index;
        }
        filter.draw(textureId, cubeBuffer, textureBuffer);
    }
}
