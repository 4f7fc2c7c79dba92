/*
 * Describes an external video source whose frames move either as byte arrays through deliverFrame
 * or as a SurfaceTexture. The VideoTransMode constants name these two paths, and attach and detach
 * bracket the source's use.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import android.graphics.SurfaceTexture;

public interface QHLiveCloudVideoSourceEvent {
    public interface VideoTransMode {
        int VIDEO_FRAME_DATA = 1;
        int SURFACE_TEXTURE = 2;
    }

    public void setVideoTransMode(int transType);

    public SurfaceTexture getSurfaceTexture(int width, int height);

    public void attach();

    public void detach();


    /**
     * The crop is given as left, top, right and bottom edges inside the width by height frame,
     * together with a rotation, a timestamp and a format code.
     */
    public void deliverFrame(byte[] data, int width, int height, int left, int top, int right, int bottom, int rotation, long ts, int format);
}
