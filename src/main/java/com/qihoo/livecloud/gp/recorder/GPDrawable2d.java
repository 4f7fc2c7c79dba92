/*
 * Supplies shared, unchanging vertex and texture-coordinate buffers for a quad drawn as a
 * four-vertex triangle strip, plus the counts and strides a shader program needs to read them.
 */
package com.qihoo.livecloud.gp.recorder;

import com.qihoo.livecloudrefactor.hostin.livingcamera.GlUtil;

import java.nio.FloatBuffer;

/**
 * 一个要画的形状（顶点和纹理坐标）：RECTANGLE 是以原点为中心的单位矩形（配合 GPSprite2d 的缩放、平移），
 * FULL_RECTANGLE 铺满整个视口
 */
public class GPDrawable2d {
    private static final int SIZEOF_FLOAT = 4;

    /**
     * Corners run bottom-left, bottom-right, top-left, top-right, the order a triangle strip needs
     * to cover the quad with two triangles.
     */
    private static final FloatBuffer RECTANGLE_BUF = GlUtil.createFloatBuffer(new float[]{
            -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
    private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
    /**
     * Same corner order, so texture (0,0) lands on the bottom-left vertex of either shape.
     */
    private static final FloatBuffer RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(new float[]{
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});

    public enum Prefab {
        RECTANGLE, FULL_RECTANGLE
    }

    private final FloatBuffer mVertexArray;

    public GPDrawable2d(Prefab shape) {
        mVertexArray = shape == Prefab.RECTANGLE ? RECTANGLE_BUF : FULL_RECTANGLE_BUF;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return RECTANGLE_TEX_BUF;
    }

    public int getVertexCount() {
        return 4;
    }

    public int getCoordsPerVertex() {
        return 2;
    }

    public int getVertexStride() {
        return 2 * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }
}
