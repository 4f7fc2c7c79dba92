/*
 * Turns position, rotation and scale into a model-view matrix on each draw, multiplies it by the
 * caller's projection, and hands the drawable's buffers and its texture to a GPTexture2dProgram.
 */
package com.qihoo.livecloud.gp.recorder;

import android.opengl.Matrix;

/**
 * 一个带位置、缩放、旋转和纹理的 GPDrawable2d（贴纸的一张图）
 */
public class GPSprite2d {
    private static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private final GPDrawable2d mDrawable;
    /**
     * -1 until setTexture is called.
     */
    private int mTextureId = -1;
    private float mAngle;
    private float mScaleX = 1.0f, mScaleY = 1.0f;
    private float mPosX, mPosY;

    private final float[] mModelViewMatrix = new float[16];
    /**
     * Reused on every draw to hold projection times model-view.
     */
    private final float[] mScratchMatrix = new float[16];

    public GPSprite2d(GPDrawable2d drawable) {
        mDrawable = drawable;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /** 角度（度），逆时针 */
    public void setRotation(float angle) {
        mAngle = angle;
    }

    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    private float[] getModelViewMatrix() {
        float[] modelView = mModelViewMatrix;
        Matrix.setIdentityM(modelView, 0);
        Matrix.translateM(modelView, 0, mPosX, mPosY, 0.0f);
        if (mAngle != 0.0f) {
            Matrix.rotateM(modelView, 0, mAngle, 0.0f, 0.0f, 1.0f);
        }
        // The result is T * R * S, so vertices are scaled first, then rotated about the origin,
        // then moved; example: RECTANGLE with scale 100x50 at (200, 300) and no rotation spans x
        // 150..250 and y 275..325.
        Matrix.scaleM(modelView, 0, mScaleX, mScaleY, 1.0f);
        return modelView;
    }

    public void draw(GPTexture2dProgram program, float[] projectionMatrix) {
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        // The identity texture matrix leaves texture coordinates as given.
        program.draw(mScratchMatrix, mDrawable.getVertexArray(), 0, mDrawable.getVertexCount(),
                mDrawable.getCoordsPerVertex(), mDrawable.getVertexStride(),
                IDENTITY_MATRIX, mDrawable.getTexCoordArray(), mTextureId, mDrawable.getTexCoordStride());
    }
}
