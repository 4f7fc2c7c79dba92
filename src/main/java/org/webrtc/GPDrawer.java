/*
 * Abstract base for drawers of OES, RGB and YUV textures, with static helpers that put drawers
 * into two shared queues: preview, held by GPPreviewDrawerManager, and encoding, held by
 * GPEncoderDrawerManager. Face positions set through these helpers reach every drawer currently in
 * the matching queue through GPFaceable.setFacePositions.
 */
package org.webrtc;

import android.graphics.PointF;

/**
 *  各种绘制工具统一基类。统一预览绘制队列，编码绘制对立
 *  具体继承该类，实现OES纹理绘制，YUV纹理绘制，RGB纹理绘制
 */
public abstract class GPDrawer implements GPFaceable {
    public abstract void drawOESTexture(int texture, float[] matrix, int width, int height, int x, int y, int viewportWidth, int viewportHeight);
    public abstract void drawRGBTexture(int texture, float[] matrix, int width, int height, int x, int y, int viewportWidth, int viewportHeight);
    public abstract void drawYUVTexture(int[] textures, float[] matrix, int width, int height, int x, int y, int viewportWidth, int viewportHeight);
    public abstract void release();

    /**
     * 添加到预览绘制队列
     */
    public final static void addAsPreview(GPDrawer drawer) {
        GPPreviewDrawerManager.getInstance().addDrawer(drawer);
    }
    /**
     * 添加到编码绘制队列
     */
    public final static void addAsEncoder(GPDrawer drawer) {
        GPEncoderDrawerManager.getInstance().addDrawer(drawer);
    }

    /**
     * 预览绘制队列是否有有效的绘制内容
     */
    public final static boolean hasPreview() {
        // True once any drawer has been added and the list has not been cleared by
        // removeAllDrawer; the drawers themselves are not checked.
        return GPPreviewDrawerManager.getInstance().getList().size()>0;
    }
    /**
     * 编码绘制队列是否有有效的绘制内容
     */
    public final static boolean hasEncoder() {
        return GPEncoderDrawerManager.getInstance().getList().size()>0;
    }

    /**
     * Only drawers already queued are updated; drawers added later do not receive these positions.
     */
    public final static void setPreviewFacePosition(PointF[] faceInfo, float[] flatPoints, int rotation) {
        GPPreviewDrawerManager.getInstance().setFacePosition(faceInfo, flatPoints, rotation);
    }

    public final static void setEncoderFacePosition(PointF[] faceInfo, float[] flatPoints, int rotation) {
        GPEncoderDrawerManager.getInstance().setFacePosition(faceInfo, flatPoints, rotation);
    }
}
