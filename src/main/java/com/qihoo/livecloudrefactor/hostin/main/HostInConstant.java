/*
 * Holds the host-in module's global video settings: which capture path is in use, and the table of
 * engine video profiles.
 */
package com.qihoo.livecloudrefactor.hostin.main;

public class HostInConstant {

    public enum VideoCapture {
        RECORD_ONPREVIEWFRAME,
        RECORD_GPU
    }

    /**
     * Public and not final, so any code may switch the capture path at run time.
     */
    public static VideoCapture CURR_VIDEO_CAPTURE = VideoCapture.RECORD_ONPREVIEWFRAME;

    /**
     * 引擎视频配置（QHLiveCloudHostInEngine.setVideoProfile 的 profile），下标 6 为 360x640
     */
    public static final int[] VIDEO_PROFILES = {22, 23, 30, 32, 33, 35, 38, 42, 45, 47, 48, 50, 52};
}
