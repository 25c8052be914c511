/*
 * Compiles a vertex and fragment shader pair into a program on the GL thread and draws one quad
 * with it. Both public constructors use a pass-through vertex shader and a colour-matrix fragment
 * shader, converting the 4x5 matrix once into a column-major 4x4 part and a 0..1 offset;
 * subclasses supply their own shaders and hook in through onInit and onDrawArraysPre. Calls go
 * init, then any number of draw, then destroy, all on the thread that owns the context.
 */
package com.lorrotix.jingling.gpufilter.basefilter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * 滤镜的着色器程序：把一张纹理画到当前视口，颜色经过一个 4x5 颜色矩阵
 * （与 android.graphics.ColorMatrix 同样的排列，偏移量按 0..255 计）。无参构造是原色。
 * 在 GL 线程上 init() 后 draw()。
 */
public class GPUImageFilter {

    private static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    /**
     * Each pixel becomes colorMatrix * rgba + offset, clamped to 0..1, so offsets can push values
     * past white without wrapping.
     */
    private static final String COLOR_MATRIX_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform mat4 colorMatrix;\n"
            + "uniform vec4 colorOffset;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = clamp(colorMatrix * color + colorOffset, 0.0, 1.0);\n"
            + "}\n";

    private static final float[] IDENTITY = {
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
    };

    private final String vertexShader;
    private final String fragmentShader;
    private final int textureTarget;
    /** 列主序，直接交给 glUniformMatrix4fv */
    private final float[] colorMatrix = new float[16];
    /**
     * Offsets already divided by 255, the unit the shader works in.
     */
    private final float[] colorOffset = new float[4];

    protected int program;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected int uniformTexture;
    private int uniformColorMatrix;
    private int uniformColorOffset;
    /**
     * Guards draw and destroy, so both do nothing before init or after destroy.
     */
    private boolean initialized;

    /** 原色 */
    public GPUImageFilter() {
        this(IDENTITY);
    }

    /** colorMatrix4x5：20 个数，按行 R、G、B、A，每行 r、g、b、a 系数和偏移（0..255） */
    public GPUImageFilter(float[] colorMatrix4x5) {
        this(NO_FILTER_VERTEX_SHADER, COLOR_MATRIX_FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D);
        setColorMatrix(colorMatrix4x5);
    }

    /** 子类用自己的着色器；textureTarget 是输入纹理的类型 */
    protected GPUImageFilter(String vertexShader, String fragmentShader, int textureTarget) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.textureTarget = textureTarget;
        // Subclass shaders may lack the colour uniforms; the identity values are then never
        // uploaded, as draw skips missing locations.
        setColorMatrix(IDENTITY);
    }

    /**
     * Transposes the row-major 4x5 input into column-major order: input index row * 5 + col goes
     * to col * 4 + row, so GRAY's 0.6 at index 1 lands at index 4; the fifth value of each row,
     * such as SILVER's 40.8, becomes an offset of 40.8 / 255 = 0.16. The input needs at least 20
     * values.
     */
    private void setColorMatrix(float[] m) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                colorMatrix[col * 4 + row] = m[row * 5 + col];
            }
            colorOffset[row] = m[row * 5 + 4] / 255f;
        }
    }

    /** 在 GL 线程上编译程序 */
    public void init() {
        program = loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        uniformColorMatrix = GLES20.glGetUniformLocation(program, "colorMatrix");
        uniformColorOffset = GLES20.glGetUniformLocation(program, "colorOffset");
        // Runs after the base locations are known and before initialized is set, so subclasses can
        // look up their own uniforms on the linked program.
        onInit();
        initialized = true;
    }

    /** 子类取自己的 uniform 位置 */
    protected void onInit() {
    }

    /** 子类在绘制前设置自己的 uniform */
    protected void onDrawArraysPre() {
    }

    /** 把 textureId 按 cubeBuffer / textureBuffer（各 4 个顶点，三角形带）画到当前视口 */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return;
        }
        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from the buffer's current position, so each buffer is
        // rewound first; each vertex has 2 floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // The sampler reads texture unit 0, which the texture was just bound to.
        GLES20.glUniform1i(uniformTexture, 0);
        // -1 marks a uniform the shader does not declare, as in subclasses with their own fragment
        // shader.
        if (uniformColorMatrix >= 0) {
            GLES20.glUniformMatrix4fv(uniformColorMatrix, 1, false, colorMatrix, 0);
        }
        if (uniformColorOffset >= 0) {
            GLES20.glUniform4fv(uniformColorOffset, 1, colorOffset, 0);
        }
        // Subclass uniforms are set after glUseProgram, since glUniform calls act on the program
        // in use.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the texture leaves no state from this filter for the
        // next one drawn.
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(textureTarget, 0);
    }

    /** 删除程序（GL 线程） */
    public void destroy() {
        if (initialized) {
            GLES20.glDeleteProgram(program);
            initialized = false;
        }
    }

    private static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Attached shaders stay with the program, so deleting them here frees them once the
        // program is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link logs the info log and returns 0, as a compile failure does.
        if (status[0] == 0) {
            Log.e("GPUImageFilter", "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("GPUImageFilter", "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
