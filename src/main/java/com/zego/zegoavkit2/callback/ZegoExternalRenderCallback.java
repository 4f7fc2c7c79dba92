package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

/**
 * Callback for external rendering
 *
 * <p/>
 * Implementation of external rendering, used to provide SDK rendered audio and video data
 */
public interface ZegoExternalRenderCallback {

    /**
     * Get the rendered input cache seat
     * <p/>
     * Must be called before getting the input buffer data.
     *
     * @param frameWidth  width of frame
     * @param frameHeight height of frame
     * @param format      pixel format
     * @return luid, pass to {@link #getInputBuffer(int)} and {@link #queueInputBuffer(int, int, int, int, int)}
     */
    int dequeueInputBuffer(int frameWidth, int frameHeight, int format);


    /**
     * Get the buffer to fill with the rendering data.
     *
     * @param luid pass by {@link #dequeueInputBuffer(int, int, int)}
     * @return get the bytebuffer
     */
    ByteBuffer getInputBuffer(int luid);


    /**
     * Release the cached data to carry out rendering
     *
     * @param luid         pass by {@link #dequeueInputBuffer(int, int, int)}
     * @param rotateDegree The angle to rotate after rendering
     * @param offset       initial position of buffer
     * @param size         buffer size
     * @param format       video data format
     */
    void queueInputBuffer(int luid, int rotateDegree, int offset, int size, int format);
}
