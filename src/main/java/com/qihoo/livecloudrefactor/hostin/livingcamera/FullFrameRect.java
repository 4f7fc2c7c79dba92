/*
 * Draws a texture over a full-viewport rectangle through a supplied texture shader program,
 * optionally mirrored left to right. Both draw paths go through draw, which differs only in the
 * model-view-projection matrix passed to the program with the rectangle's vertex and
 * texture-coordinate arrays and the caller's texture matrix. The program is held here until
 * release drops it, and no other method may be called after that.
 */
package com.qihoo.livecloudrefactor.hostin.livingcamera;

import android.opengl.Matrix;

import com.qihoo.livecloud.gp.recorder.GPDrawable2d;
import com.qihoo.livecloud.gp.recorder.GPTexture2dProgram;

/**
 * 把一张纹理铺满当前视口（drawFrameMirro 左右翻转）
 */
public class FullFrameRect {
    /**
     * Shared by all instances and only read after the static block fills them.
     */
    private static final float[] IDENTITY_MATRIX = new float[16];
    private static final float[] MIRROR_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
        Matrix.setIdentityM(MIRROR_MATRIX, 0);
        // Scaling x by -1 maps each clip-space point (x, y) to (-x, y), mirroring the picture
        // about its vertical centre line.
        Matrix.scaleM(MIRROR_MATRIX, 0, -1.0f, 1.0f, 1.0f);
    }

    private final GPDrawable2d mRectDrawable = new GPDrawable2d(GPDrawable2d.Prefab.FULL_RECTANGLE);
    private GPTexture2dProgram mProgram;

    public FullFrameRect(GPTexture2dProgram program) {
        mProgram = program;
    }

    /**
     * @param doEglCleanup 为 true 时删除着色器程序（EGL context 还在时）
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            // The reference is dropped either way; with false the GL program object itself is left
            // alone.
            mProgram = null;
        }
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        draw(IDENTITY_MATRIX, textureId, texMatrix);
    }

    public void drawFrameMirro(int textureId, float[] texMatrix) {
        draw(MIRROR_MATRIX, textureId, texMatrix);
    }

    private void draw(float[] mvpMatrix, int textureId, float[] texMatrix) {
        // The rectangle's vertex and texture-coordinate layout comes from the prefab, so callers
        // supply only the texture and its matrix.
        mProgram.draw(mvpMatrix, mRectDrawable.getVertexArray(), 0, mRectDrawable.getVertexCount(),
                mRectDrawable.getCoordsPerVertex(), mRectDrawable.getVertexStride(),
                texMatrix, mRectDrawable.getTexCoordArray(), textureId, mRectDrawable.getTexCoordStride());
    }
}
