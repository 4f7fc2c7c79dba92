/*
 * Mutable snapshot of received-video figures: frame rates, frame counts, a bitrate, delays and a
 * frame size. Unlike the other holders, its fields have default (package) access. Code in this
 * package can therefore assign them directly, bypassing the setters, while outside code must use
 * the accessors. No value is checked or derived, and unset fields read as zero.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

public class GPVideoReceiveState {
    /**
     * Package-private, not private, so a same-package assignment such as s.width = 640 changes
     * what getWidth() returns without any setter being called.
     */
    int decodeFrameRate;
    int renderFrameRate;
    int keyFrames;
    /**
     * The getter and setter keep this exact spelling, so renaming the field alone would not change
     * the public accessor names.
     */
    int deltaFrams;
    /**
     * Not kept in step with keyFrames and deltaFrams: setting those to 3 and 57 leaves this at its
     * previous value.
     */
    int framesDecoded;
    /**
     * An int, so it holds at most 2147483647 and callers with a long rate must narrow it before
     * calling the setter.
     */
    int totalBitrateBps;
    int currentDelayMs;
    int minPlayoutDelayMs;
    /**
     * Width and height are set separately, so between the two calls a reader can see a new width
     * paired with the old height.
     */
    int width;
    int height;

    public int getDecodeFrameRate() {
        return decodeFrameRate;
    }

    public void setDecodeFrameRate(int decodeFrameRate) {
        this.decodeFrameRate = decodeFrameRate;
    }

    public int getRenderFrameRate() {
        return renderFrameRate;
    }

    public void setRenderFrameRate(int renderFrameRate) {
        this.renderFrameRate = renderFrameRate;
    }

    public int getKeyFrames() {
        return keyFrames;
    }

    public void setKeyFrames(int keyFrames) {
        this.keyFrames = keyFrames;
    }

    public int getDeltaFrams() {
        return deltaFrams;
    }

    public void setDeltaFrams(int deltaFrams) {
        this.deltaFrams = deltaFrams;
    }

    public int getFramesDecoded() {
        return framesDecoded;
    }

    public void setFramesDecoded(int framesDecoded) {
        this.framesDecoded = framesDecoded;
    }

    public int getTotalBitrateBps() {
        return totalBitrateBps;
    }

    public void setTotalBitrateBps(int totalBitrateBps) {
        this.totalBitrateBps = totalBitrateBps;
    }

    public int getCurrentDelayMs() {
        return currentDelayMs;
    }

    public void setCurrentDelayMs(int currentDelayMs) {
        this.currentDelayMs = currentDelayMs;
    }

    public int getMinPlayoutDelayMs() {
        return minPlayoutDelayMs;
    }

    public void setMinPlayoutDelayMs(int minPlayoutDelayMs) {
        this.minPlayoutDelayMs = minPlayoutDelayMs;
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
