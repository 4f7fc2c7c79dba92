// Stand-in for the Zego SDK's (zegoavkit2) ZegoAvConfig: capture/encode resolution, frame rate and bitrate.
package com.zego.zegoavkit2;

public class ZegoAvConfig {

    public enum Level {
        High
    }

    int encodeWidth = 640;
    int encodeHeight = 360;
    int captureWidth = 640;
    int captureHeight = 360;
    int fps = 15;
    int bitrate = 600000;

    /**
     * The level is ignored here, unlike in the SDK, which presets resolution and bitrate from it.
     */
    public ZegoAvConfig(Level level) {
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
