/*
 * Ring of direct pixel buffers through which the engine writes remote video frames and Unity reads
 * them. The engine asks dequeueInputBuffer for a slot index, fills getInputBuffer(index), then
 * calls queueInputBuffer. That call puts the buffer on the consumer queue only when the frame's
 * uid equals curUid. Unity takes frames through getByteBuffer or getConsumerPixelBuffer.
 * mWriteRemain counts free slots: it drops on each dequeue and rises when a frame is rejected,
 * returned, or flushed by setExpireUid.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UnityRenderCallback implements QHExternalRenderCallback {

    private static UnityRenderCallback instance = null;

    /**
     * Pool of bufferSize PixelBuffers indexed by slot; rebuilt whenever a frame needs more bytes
     * than each buffer holds.
     */
    private ArrayList<PixelBuffer> mProduceQueue =new ArrayList<>();

    // 消费队列
    private static ConcurrentLinkedQueue<PixelBuffer> mConsumeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Byte size of every pool buffer, bytesPerRow * height * 4; stays 0 until the first dequeue.
     */
    private int          mMaxBufferSize  = 0;
    /**
     * Last slot handed out; slots are used round-robin as mWriteIndex % pool size.
     */
    private int          mWriteIndex     = -1;
    /**
     * Free slots, starting at bufferSize (4); dequeueInputBuffer refuses to hand out a slot when
     * this is 0.
     */
    private int          mWriteRemain    = bufferSize;

    private int remoteWidth;
    private int remoteHeight;

    /**
     * Frame handed out by the previous getByteBuffer call; its slot is given back at the start of
     * the next call.
     */
    private static PixelBuffer pbuffer = null;

    private static final int bufferSize = 4;

    public static UnityRenderCallback getInstance() {
        if (instance == null) {
            instance = new UnityRenderCallback();
        }
        return instance;
    }

    public UnityRenderCallback() {
        mProduceQueue.clear();
        mConsumeQueue.clear();
    }

    public synchronized void clear() {
        if (mConsumeQueue != null) mConsumeQueue.clear();
        mWriteRemain    = bufferSize;
    }

    private String expireUid;
    private String preUid;
    private String curUid;

    public synchronized void setExpireUid(String expireUid){
        this.expireUid = expireUid;
        while (mConsumeQueue.poll() != null) {//the cleared frames give their write slots back
            mWriteRemain++;
        }
    }

    public void setPreUid(String uid){
        this.preUid = uid;
    }

    public void setCurUid(String uid){
        this.curUid = uid;
    }

    public int getRemoteWidth() {
        return this.remoteWidth;
    }

    public int getRemoteHeight() {
        return this.remoteHeight;
    }

    @Override
    public synchronized int dequeueInputBuffer(int width, int height, int bytesPerRow) {
        int index = -1;
        // Example: bytesPerRow 1280 and height 720 give 1280*720*4 = 3,686,400 bytes. A bigger
        // frame rebuilds the pool; an equal or smaller one reuses it.
        if (bytesPerRow * height * 4 > mMaxBufferSize) {
            if (mMaxBufferSize != 0) {
                // Old buffers are dropped, so the pool refills to exactly four and the counters
                // reset.
                mProduceQueue.clear();
            }
            mMaxBufferSize = bytesPerRow * height * 4;
            createPixelBufferPool(bufferSize);
        }

        // With no free slot, -1 is returned and the frame gets no buffer.
        if (mWriteRemain != 0) {
            mWriteRemain--;
            mWriteIndex++;
            // Example: the fifth dequeue after a rebuild has mWriteIndex 4, and 4 % 4 reuses slot
            // 0.
            index = mWriteIndex % mProduceQueue.size();
        }
        return index;
    }

    @Override
    public synchronized ByteBuffer getInputBuffer(int index) {
        return mProduceQueue.isEmpty() ? null : mProduceQueue.get(index).buffer;
    }

    @Override
    public synchronized void queueInputBuffer(int index, String uid, int width, int height, int bytesPerRow) {
        // Frames from another uid, or any frame before curUid is set, give their slot back without
        // being queued; the bufferSize check keeps the count from passing four.
        if (curUid == null || !curUid.equals(uid)) {
            if (mWriteRemain != bufferSize) {
                mWriteRemain++;
            }
            return;
        }

        // An index of -1 means dequeue refused a slot, so nothing is queued.
        if (index != -1 && mProduceQueue.size() != 0) {
            this.remoteWidth = width;
            this.remoteHeight = height;

            PixelBuffer pixelBuffer = mProduceQueue.get(index);
            pixelBuffer.width = width;
            pixelBuffer.height = height;
            mConsumeQueue.add(pixelBuffer);
        }
    }

    public static native int setup();

    private void createPixelBufferPool(int capacity) {
        for (int i = 0; i < capacity; i++) {
            PixelBuffer pixelBuffer = new PixelBuffer();
            pixelBuffer.buffer = ByteBuffer.allocateDirect(mMaxBufferSize);
            mProduceQueue.add(pixelBuffer);
        }
        mWriteRemain = capacity;
        mWriteIndex = -1;
    }

    public PixelBuffer getConsumerPixelBuffer() {
        if (!mConsumeQueue.isEmpty()) {
            return mConsumeQueue.poll();
        } else {
            return null;
        }
    }

    public synchronized void returnProducerPixelBuffer(PixelBuffer pixelBuffer) {
        // Only buffers of the current size count. A buffer from a pool replaced by a resize is
        // ignored, because the rebuild already reset the free count.
        if (pixelBuffer != null && pixelBuffer.buffer.capacity() == mMaxBufferSize) {
            mWriteRemain++;
        }
    }

    public boolean hasAvailableFrame(){
        return !mConsumeQueue.isEmpty();
    }

    public static ByteBuffer getByteBuffer() {
        if (pbuffer != null && instance != null) {//the frame read last time is done with: its slot goes back
            instance.returnProducerPixelBuffer(pbuffer);
            pbuffer = null;
        }
        if (!mConsumeQueue.isEmpty()) {
            pbuffer = mConsumeQueue.poll();
            return pbuffer.buffer;
        } else {
            return null;
        }
    }

    public static class PixelBuffer {
        public ByteBuffer buffer;
        public int width;
        public int height;
    }
}
