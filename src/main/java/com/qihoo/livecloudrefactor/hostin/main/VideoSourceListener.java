package com.qihoo.livecloudrefactor.hostin.main;

import android.graphics.SurfaceTexture;

/**
 * Receives each raw frame with its width, height, rotation, timestamp and format.
 */
public interface VideoSourceListener {

    /// byte[] 数据流
    /// width 图像宽
    /// height 图像高
    /// rotation 旋转角
    void onFrameAvailable(byte[] data, int width, int height, int rotation, long timestamp, int format);

    SurfaceTexture getSurfaceTexture(int width, int height);
}
