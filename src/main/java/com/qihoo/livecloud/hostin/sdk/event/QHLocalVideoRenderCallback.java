/*
 * Receives each local video frame as a byte array with its width and height.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHLocalVideoRenderCallback {
    void onFrameAvailable(byte[] buffer, int width, int height);
}
