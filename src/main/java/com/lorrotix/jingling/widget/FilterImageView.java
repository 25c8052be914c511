/*
 * Image view that tints whatever it shows through a colour matrix: setFilter wraps the array in a
 * ColorMatrixColorFilter and passes it to the view's own setColorFilter, replacing any filter set
 * before.
 */
package com.lorrotix.jingling.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可加滤镜的图片：setFilter 传入 4x5 颜色矩阵（20 个数），绘制时带上该滤镜
 */
public class FilterImageView extends AppCompatImageView {

    public FilterImageView(Context context) {
        super(context);
    }

    public FilterImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The matrix is applied to each pixel at draw time, and the drawable itself is left unchanged.
     */
    public void setFilter(float[] colorMatrix) {
        setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
}
