/*
 * Draws the camera's external texture through a shader that first transforms texture coordinates
 * by a 4x4 matrix, then optionally smooths and brightens. The setters only store values on the
 * Java side; onDrawArraysPre uploads all three uniforms on every draw, after the base class has
 * bound the program and texture.
 */
package com.lorrotix.jingling.gpufilter.basefilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * 相机输入：从 SurfaceTexture 的外部纹理取样（按 setTextureTransform 转正、裁剪），
 * 美颜等级 1..5 时做保边磨皮和提亮，0 时原样输出。
 */
public class CameraInputFilter extends GPUImageFilter {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}\n";

    /**
     * Smoothing averages the pixel with its 8 neighbours one step away, then blends toward that
     * average less where they differ: a colour distance under 0.04 blends fully by beautyLevel,
     * over 0.15 not at all. Brightening maps c to 1 - (1 - c)^2, so 0.5 becomes 0.75, mixed in at
     * beautyLevel * 0.3; at level 1.0 a smoothed 0.5 ends at 0.575.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 singleStepOffset;\n"
            + "uniform float beautyLevel;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    if (beautyLevel > 0.0) {\n"
            + "        vec3 sum = color.rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(-1.0, 0.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(1.0, 0.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(0.0, -1.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(0.0, 1.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(-1.0, -1.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(1.0, -1.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(-1.0, 1.0)).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(1.0, 1.0)).rgb;\n"
            + "        vec3 blur = sum / 9.0;\n"
            + "        float edge = smoothstep(0.04, 0.15, distance(color.rgb, blur));\n"
            + "        vec3 smoothColor = mix(color.rgb, blur, beautyLevel * (1.0 - edge));\n"
            + "        vec3 bright = 1.0 - (1.0 - smoothColor) * (1.0 - smoothColor);\n"
            + "        color.rgb = mix(smoothColor, bright, beautyLevel * 0.3);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    /**
     * Starts as identity, so drawing before setTextureTransform samples unchanged coordinates.
     */
    private final float[] textureTransform = new float[16];
    private float beautyLevel;
    private float stepX;
    private float stepY;
    private int uniformTextureTransform;
    private int uniformBeautyLevel;
    private int uniformSingleStepOffset;

    public CameraInputFilter() {
        // The external target is what the samplerExternalOES uniform needs to read the camera
        // texture.
        super(VERTEX_SHADER, FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        Matrix.setIdentityM(textureTransform, 0);
    }

    @Override
    protected void onInit() {
        uniformTextureTransform = GLES20.glGetUniformLocation(program, "textureTransform");
        uniformBeautyLevel = GLES20.glGetUniformLocation(program, "beautyLevel");
        uniformSingleStepOffset = GLES20.glGetUniformLocation(program, "singleStepOffset");
    }

    /** 纹理坐标变换（4x4，列主序） */
    public void setTextureTransform(float[] transform) {
        // Copies the first 16 values, so the caller may reuse its array; an array shorter than 16
        // throws.
        System.arraycopy(transform, 0, textureTransform, 0, 16);
    }

    /** 美颜等级 0..5 */
    public void setBeautyLevel(int level) {
        // Clamped to 0..5 and scaled to 0..1: 3 gives 0.6, 7 gives 1.0, -2 gives 0, which switches
        // the effect off in the shader.
        beautyLevel = Math.max(0, Math.min(5, level)) / 5f;
    }

    /** 相机画面的像素尺寸，决定磨皮取样的间距（2 像素） */
    public void setTextureSize(int width, int height) {
        // Two pixels in normalised texture units: width 1280 gives 2 / 1280 = 0.0015625. A
        // non-positive size gives 0, so all nine samples hit the same pixel and only the
        // brightening changes the colour.
        stepX = width > 0 ? 2f / width : 0f;
        stepY = height > 0 ? 2f / height : 0f;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniformMatrix4fv(uniformTextureTransform, 1, false, textureTransform, 0);
        GLES20.glUniform1f(uniformBeautyLevel, beautyLevel);
        GLES20.glUniform2f(uniformSingleStepOffset, stepX, stepY);
    }
}
