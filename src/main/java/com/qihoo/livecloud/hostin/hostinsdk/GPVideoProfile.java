/*
 * Holds one immutable set of video settings (width, height, frame rate and encoder bitrate) that
 * can only be built through getVideoProfile. Callers read the four values through the getters, and
 * the swap flag has already been applied to width and height.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine.VideoProfile;

/**
 * 360 连麦的视频参数：profile 编号 -> 宽、高、帧率、编码码率，与 QHLiveCloudUseZego.setVideoProfile 同一张表；
 * swapWidthAndHeight 时宽高互换（宽 < 高），未知编号按 640x360 / 15fps / 400k。
 */
public class GPVideoProfile {

    private final int width;
    private final int height;
    private final int fps;
    private final int encoderBitrate;

    /**
     * Swap exchanges the two given values. For example, 640 by 360 with swap stores width 360 and
     * height 640. Square sizes such as 240x240 come out the same either way.
     */
    private GPVideoProfile(int width, int height, int fps, int encoderBitrate, boolean swapWidthAndHeight) {
        this.width = swapWidthAndHeight ? height : width;
        this.height = swapWidthAndHeight ? width : height;
        this.fps = fps;
        this.encoderBitrate = encoderBitrate;
    }

    /**
     * Each case passes its row's width, height, fps and bitrate together with the caller's swap
     * flag. For example, VIDEO_PROFILE_480P_8 with swap true gives width 480, height 848, 15 fps
     * and bitrate 610000.
     */
    public static GPVideoProfile getVideoProfile(int profile, boolean swapWidthAndHeight) {
        switch (profile) {
            case VideoProfile.VIDEO_PROFILE_240P_3:
                return new GPVideoProfile(240, 240, 15, 140000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_240P_4:
                return new GPVideoProfile(424, 240, 15, 220000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_360P_3:
                return new GPVideoProfile(360, 360, 15, 260000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_360P_4:
                return new GPVideoProfile(640, 360, 15, 600000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_360P_6:
                return new GPVideoProfile(360, 360, 30, 400000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_360P_9:
                return new GPVideoProfile(640, 360, 15, 800000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_480P_3:
                return new GPVideoProfile(480, 480, 15, 400000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_480P_6:
                return new GPVideoProfile(480, 480, 30, 600000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_480P_8:
                return new GPVideoProfile(848, 480, 15, 610000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_480P_9:
                return new GPVideoProfile(848, 480, 30, 930000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_720P:
                return new GPVideoProfile(1280, 720, 15, 1130000, swapWidthAndHeight);
            case VideoProfile.VIDEO_PROFILE_720P_3:
                return new GPVideoProfile(1280, 720, 30, 1710000, swapWidthAndHeight);
            // VIDEO_PROFILE_360P has no row of its own and falls through to default. It and any
            // unknown id give the same 640x360, 15 fps, 400000 profile.
            case VideoProfile.VIDEO_PROFILE_360P:
            default:
                return new GPVideoProfile(640, 360, 15, 400000, swapWidthAndHeight);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getEncoderBitrate() {
        return encoderBitrate;
    }
}
