/*
 * Names the filter kinds; the factory gives NONE no filter, so the slide group draws it unchanged.
 */
package com.lorrotix.jingling.gpufilter.helper;

/**
 * 相机滤镜种类（NONE 为原色）。顺序即 SlideGpuFilterGroup.types 的顺序。
 */
public enum MagicFilterType {
    NONE,
    VIVID,
    NOSTALGIA,
    GRAY,
    SILVER,
    SEPIA,
    COOL,
    WARM,
    FRESH,
    BRIGHT,
    ROMANCE
}
