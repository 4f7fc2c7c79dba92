/*
 * Receives face points, flat points and a rotation; GPDrawer implements it.
 */
package org.webrtc;

import android.graphics.PointF;

public interface GPFaceable {
    /**
     * 人脸坐标告诉绘制接口
     */
    public void setFacePositions(PointF[] faceInfo,float[] flatPoints, int rotation);
}
