/*
 * Draws one of three texture kinds stretched over a viewport rectangle: a camera OES texture, a 2D
 * RGB texture, or three single-channel YUV plane textures. All three use one shared vertex shader
 * and a fragment shader chosen by the entry method. The three draw methods all funnel into draw,
 * which builds a GL program the first time a fragment shader is used and caches it in programs.
 * Later calls with that shader only bind state and draw. release deletes the cached programs.
 * Every call issues GLES20 commands, so it must run on a thread whose GL context is current.
 */
package com.zenvoria.drawer;

import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.qihoo.livecloudrefactor.hostin.livingcamera.GlUtil;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.GPDrawer;

/**
 * 普通绘制：把 OES / RGB / YUV 纹理原样铺满视口，不用人脸点
 */
public class GPNormalDrawer extends GPDrawer {

    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, so that
     * GL_TRIANGLE_STRIP draws two triangles covering the whole viewport.
     */
    protected static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
    /**
     * Texture coordinates for the same four corners, from 0 to 1 on each axis, so the whole
     * texture maps onto the quad before texMatrix adjusts it.
     */
    protected static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(new float[]{
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});

    /**
     * in_tc is fed two floats per vertex, so GL fills z with 0 and w with 1. That lets the
     * translation column of texMatrix take effect: a matrix that adds 0.5 to x moves the corner
     * (0,0) to (0.5,0).
     */
    private static final String VERTEX_SHADER =
            "varying vec2 interp_tc;\n" +
            "attribute vec4 in_pos;\n" +
            "attribute vec4 in_tc;\n" +
            "uniform mat4 texMatrix;\n" +
            "void main() {\n" +
            "    gl_Position = in_pos;\n" +
            "    interp_tc = (texMatrix * in_tc).xy;\n" +
            "}\n";

    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 interp_tc;\n" +
            "uniform samplerExternalOES tex0;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(tex0, interp_tc);\n" +
            "}\n";

    private static final String RGB_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 interp_tc;\n" +
            "uniform sampler2D tex0;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(tex0, interp_tc);\n" +
            "}\n";

    /**
     * Each plane is read from its red channel, and both chroma values are centred by subtracting
     * 0.5. For example, y 0.5, u 0 and v 0.1 give roughly (0.640, 0.429, 0.5).
     */
    private static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 interp_tc;\n" +
            "uniform sampler2D tex0;\n" +
            "uniform sampler2D tex1;\n" +
            "uniform sampler2D tex2;\n" +
            "void main() {\n" +
            "    float y = texture2D(tex0, interp_tc).r;\n" +
            "    float u = texture2D(tex1, interp_tc).r - 0.5;\n" +
            "    float v = texture2D(tex2, interp_tc).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u, 1);\n" +
            "}\n";

    /**
     * Programs keyed by their fragment shader source, so there is at most one per shader kind. The
     * ids are only valid in the GL context where they were created.
     */
    private final Map<String, Integer> programs = new HashMap<>();

    @Override
    public void drawOESTexture(int texture, float[] matrix, int width, int height, int x, int y,
                               int viewportWidth, int viewportHeight) {
        draw(OES_FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, new int[]{texture}, matrix,
                x, y, viewportWidth, viewportHeight);
    }

    @Override
    public void drawRGBTexture(int texture, float[] matrix, int width, int height, int x, int y,
                               int viewportWidth, int viewportHeight) {
        draw(RGB_FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D, new int[]{texture}, matrix,
                x, y, viewportWidth, viewportHeight);
    }

    @Override
    public void drawYUVTexture(int[] textures, float[] matrix, int width, int height, int x, int y,
                               int viewportWidth, int viewportHeight) {
        draw(YUV_FRAGMENT_SHADER, GLES20.GL_TEXTURE_2D, textures, matrix, x, y, viewportWidth, viewportHeight);
    }

    private void draw(String fragmentShader, int target, int[] textures, float[] matrix,
                      int x, int y, int viewportWidth, int viewportHeight) {
        Integer program = programs.get(fragmentShader);
        if (program == null) {
            program = GlUtil.createProgram(VERTEX_SHADER, fragmentShader);
            programs.put(fragmentShader, program);
        }
        GLES20.glUseProgram(program);
        // Texture i is bound to unit i and sampler tex<i> is set to i. The array therefore needs
        // one texture for OES and RGB, and three for YUV in Y, U, V order as the shader reads
        // them.
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(target, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex" + i), i);
        }
        // Reads 16 floats from offset 0 in column-major order, untransposed.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, matrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "in_pos");
        int tc = GLES20.glGetAttribLocation(program, "in_tc");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_BUF);
        GLES20.glEnableVertexAttribArray(tc);
        GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_TEX_BUF);
        GLES20.glViewport(x, y, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tc);
        // Unbinds from the last unit down, so the loop finishes with GL_TEXTURE0 as the active
        // unit.
        for (int i = textures.length - 1; i >= 0; i--) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(target, 0);
        }
        GLES20.glUseProgram(0);
    }

    @Override
    public void setFacePositions(PointF[] faceInfo, float[] flatPoints, int rotation) {
    }

    @Override
    public void release() {
        // Clears the map after deleting, so the next draw builds fresh programs.
        for (int program : programs.values()) {
            GLES20.glDeleteProgram(program);
        }
        programs.clear();
    }
}
