/*
 * Lends indexed ByteBuffers for externally rendered remote frames, where the index from
 * dequeueInputBuffer selects the buffer to fill and queue.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import java.nio.ByteBuffer;

public interface QHExternalRenderCallback {

    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, String uid, int width, int height, int stride);
}
