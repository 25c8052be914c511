/*
 * Maps each filter type to a new colour-matrix filter, building a fresh, uninitialised instance on
 * every call; the caller must call init on the GL thread before drawing. Null and NONE return
 * null.
 */
package com.lorrotix.jingling.gpufilter.helper;

import com.lorrotix.jingling.gpufilter.basefilter.GPUImageFilter;

/**
 * 按滤镜种类造 GPUImageFilter（颜色矩阵）。NONE 返回 null，调用处用原色滤镜。
 */
public class MagicFilterFactory {

    public static GPUImageFilter initFilters(MagicFilterType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case VIVID: // 饱和度 ×1.4
                return new GPUImageFilter(new float[]{
                        1.3148f, -0.2860f, -0.0288f, 0f, 0f,
                        -0.0852f, 1.1140f, -0.0288f, 0f, 0f,
                        -0.0852f, -0.2860f, 1.3712f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f});
            case NOSTALGIA:
                // Scales channels only: white becomes (0.9, 0.8, 0.5).
                return new GPUImageFilter(new float[]{
                        0.9f, 0f, 0f, 0f, 0f,
                        0f, 0.8f, 0f, 0f, 0f,
                        0f, 0f, 0.5f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f});
            case GRAY:
                // Every channel gets the same weighted sum; the weights add to 1.0, so white stays
                // white.
                return new GPUImageFilter(new float[]{
                        0.3f, 0.6f, 0.1f, 0f, 0f,
                        0.3f, 0.6f, 0.1f, 0f, 0f,
                        0.3f, 0.6f, 0.1f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f});
            case SILVER:
                // Weights add to 0.8 plus an offset of 0.16: black becomes 0.16 grey, white 0.96.
                return new GPUImageFilter(new float[]{
                        0.2f, 0.5f, 0.1f, 0f, 40.8f,
                        0.2f, 0.5f, 0.1f, 0f, 40.8f,
                        0.2f, 0.5f, 0.1f, 0f, 40.8f,
                        0f, 0f, 0f, 1f, 0f});
            case SEPIA:
                // Row sums are 1.351, 1.203 and 0.937, so white clamps to (1, 1, 0.937).
                return new GPUImageFilter(new float[]{
                        0.393f, 0.769f, 0.189f, 0f, 0f,
                        0.349f, 0.686f, 0.168f, 0f, 0f,
                        0.272f, 0.534f, 0.131f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f});
            case COOL:
                // Red is scaled by 0.85, blue by 1.2 plus 10 / 255, about 0.04; WARM below does
                // the mirror image on red and blue.
                return new GPUImageFilter(new float[]{
                        0.85f, 0f, 0f, 0f, 0f,
                        0f, 1.0f, 0f, 0f, 0f,
                        0f, 0f, 1.2f, 0f, 10f,
                        0f, 0f, 0f, 1f, 0f});
            case WARM:
                return new GPUImageFilter(new float[]{
                        1.1f, 0f, 0f, 0f, 10f,
                        0f, 1.0f, 0f, 0f, 0f,
                        0f, 0f, 0.85f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f});
            case FRESH:
                // Green up by 10 percent, red and blue down by 10 percent.
                return new GPUImageFilter(new float[]{
                        0.9f, 0f, 0f, 0f, 0f,
                        0f, 1.1f, 0f, 0f, 0f,
                        0f, 0f, 0.9f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f});
            case BRIGHT:
                // Each channel is 0.9c + 63 / 255, about 0.247: black becomes 0.247, mid 0.5
                // becomes 0.697, white clamps to 1.
                return new GPUImageFilter(new float[]{
                        0.9f, 0f, 0f, 0f, 63f,
                        0f, 0.9f, 0f, 0f, 63f,
                        0f, 0f, 0.9f, 0f, 63f,
                        0f, 0f, 0f, 1f, 0f});
            case ROMANCE:
                return new GPUImageFilter(new float[]{
                        1.05f, 0f, 0f, 0f, 20f,
                        0f, 0.9f, 0f, 0f, 0f,
                        0f, 0f, 1.0f, 0f, 10f,
                        0f, 0f, 0f, 1f, 0f});
            case NONE:
            default:
                return null;
        }
    }
}
