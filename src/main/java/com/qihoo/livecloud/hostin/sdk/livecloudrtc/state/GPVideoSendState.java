/*
 * Mutable snapshot of sent-video figures: input and encode frame rates, encode time, frame and
 * payload counts, target and actual bitrates, and frame size. Each private field is stored and
 * returned through its own accessor pair, without checks or conversion. No field is computed from
 * another, so callers fill in each value. Unset fields read as zero.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

public class GPVideoSendState {
    private int inputFrameRate;
    private int encodeFrameRate;
    /**
     * Stored as given; no averaging happens here, so the caller supplies an already averaged
     * figure.
     */
    private int avgEncodeTimeMs;
    private int framesEncoded;
    /**
     * An int, unlike the long byte counters of the other holders, so it tops out at 2147483647.
     */
    private int payloadBytes;
    /**
     * Independent of mediaBitrateBps: storing a target of 1000000 does not change the actual rate
     * or relate the two.
     */
    private int targetMediaBitrateBps;
    private int mediaBitrateBps;
    /**
     * Width and height have separate setters, so a reader between the two calls can see a mixed
     * pair.
     */
    private int width;
    private int height;

    public int getInputFrameRate() {
        return inputFrameRate;
    }

    public void setInputFrameRate(int inputFrameRate) {
        this.inputFrameRate = inputFrameRate;
    }

    public int getEncodeFrameRate() {
        return encodeFrameRate;
    }

    public void setEncodeFrameRate(int encodeFrameRate) {
        this.encodeFrameRate = encodeFrameRate;
    }

    public int getAvgEncodeTimeMs() {
        return avgEncodeTimeMs;
    }

    public void setAvgEncodeTimeMs(int avgEncodeTimeMs) {
        this.avgEncodeTimeMs = avgEncodeTimeMs;
    }

    public int getFramesEncoded() {
        return framesEncoded;
    }

    public void setFramesEncoded(int framesEncoded) {
        this.framesEncoded = framesEncoded;
    }

    public int getPayloadBytes() {
        return payloadBytes;
    }

    public void setPayloadBytes(int payloadBytes) {
        this.payloadBytes = payloadBytes;
    }

    public int getTargetMediaBitrateBps() {
        return targetMediaBitrateBps;
    }

    public void setTargetMediaBitrateBps(int targetMediaBitrateBps) {
        this.targetMediaBitrateBps = targetMediaBitrateBps;
    }

    public int getMediaBitrateBps() {
        return mediaBitrateBps;
    }

    public void setMediaBitrateBps(int mediaBitrateBps) {
        this.mediaBitrateBps = mediaBitrateBps;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
