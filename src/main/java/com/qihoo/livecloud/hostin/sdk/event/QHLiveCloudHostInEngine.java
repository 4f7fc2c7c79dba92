/*
 * Declares the hosting engine's full operation set together with the constants and config classes
 * it uses. The methods cover channel membership, audio routing and muting, local and remote video
 * setup, mixed-stream output, audio mixing and recording, and parameters and logging. Most methods
 * return an int status, while a few return nothing, a boolean, a long handle or a String. The
 * nested interfaces hold int constants, and the two nested classes describe a mixed output stream
 * and where each input is placed inside it.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import android.view.View;

public interface QHLiveCloudHostInEngine {
    public void destroy();


    public int setClientRole(int role);



    /**
     * This overload adds an optionalInfo string before the uid. The overload below omits it and
     * otherwise takes the same channel name, uid and stream mode.
     */
    public int joinChannel(String channelName, String optionalInfo, String optionalUid, int streamMode);

    public int leaveChannel();


    /**
     * This method, monitorConnectionEvent and monitorBluetoothHeadsetEvent take a boolean to turn
     * monitoring on or off, and none of them returns a status.
     */
    public void monitorHeadsetEvent(boolean isOpen);

    public boolean isSpeakerphoneEnabled();

    public int setEnableSpeakerphone(boolean enabled);

    public void setPreferHeadset(boolean enabled);


    public int setSpeakerphoneVolume(int volume);


    public void monitorConnectionEvent(boolean enable);


    public int setChannelProfile(int profile);

    public int enableLocalVideo(boolean enabled);

    public int enableVideo();

    public int disableVideo();

    public int muteLocalVideoStream(boolean stop);

    public int muteLocalAudioStream(boolean stop);

    public int muteAllRemoteVideoStreams(boolean stop);


    public int muteRemoteVideoStream(String uid, boolean mute);

    public int muteRemoteAudioStream(String uid, boolean mute);

    public int muteAllRemoteAudioStreams(boolean mute);


    /**
     * Takes both an interval and a delay. Results are reported through onAudioVolumeIndication on
     * the event handler.
     */
    public int enableAudioVolumeIndication(int interval, int delay);


    public int enableDualStreamMode(boolean enable);


    public int switchCamera();

    public int setEncryptionSecret(String encryptionKey);


    /**
     * This overload is the shorter form of joinChannel and has no optionalInfo argument.
     */
    public int joinChannel(String channelName, String optionalUid, int streamMode);

    public int setEncryptionMode(String encryptionMode);

    public int renewChannelKey(String channelKey);

    public int setVideoProfile(int profile, boolean swapWidthHeight);

    public int setRemoteVideoStreamType(String uid, int streamType);


    /**
     * Takes loopback and replace flags plus a cycle count. The end of mixing is reported through
     * onAudioMixingFinished.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    public int stopAudioMixing();

    public int useHardwareEncoder(boolean useHardware);

    public int startAudioRecording(String fileName);

    public int stopAudioRecording();


    /**
     * The remote container is typed as Object, while setupLocalVideo requires a View, so the
     * accepted remote container types are decided by the implementation.
     */
    public int setupRemoteVideo(Object container, int mode, String uid, String streamId);

    /**
     * The argument order is streamId then uid, which is the reverse of setupRemoteVideo and
     * setRemoteVideoExternalRender. Swapped arguments still compile because both are Strings.
     */
    public int removeRemoteVideo(String streamId, String uid);


    public void monitorBluetoothHeadsetEvent(boolean isOpen);

    public long getNativeHandle();

    public int setRemoteRenderMode(String uid, int renderMode);

    public int setupLocalVideo(View container, int renderMode, String mainUid);

    public int setLocalRenderMode(int renderMode);


    /**
     * Sends the whole mixed-output description at once. Region placement is supplied separately
     * through updateMixStreamConfig.
     */
    public int setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig config);

    /**
     * Takes a full array of regions, one per input stream, each giving its position, size, layer
     * order, opacity and render mode on the canvas.
     */
    public int updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] regions);

    /**
     * This is the remote counterpart of setupRemoteVideo and delivers frames through the buffer
     * handshake in QHExternalRenderCallback instead of a container. ERR_NO_USE_EXTERNAL_RENDER and
     * ERR_NO_SET_EXTERNAL_RENDER_CALLBACK are the codes named for this path.
     */
    public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback renderCallback);

    /**
     * Local frames arrive as a plain byte array with width and height and have no buffer
     * handshake, unlike the remote external path.
     */
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback renderCallback);


    public int setParameters(String parameters);

    /**
     * Takes both a key and a parameters string, unlike setParameters, which takes only the string.
     */
    public String getParameter(String key, String parameters);

    public int setLogFile(String filePath);



    /**
     * Declared as a start and stop pair with no arguments.
     */
    public int startPreview();
    public int stopPreview();

    public int setAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback);

    public int setLogFilter(int filter);


    /**
     * Holds two category codes that sit well apart from every value in ErrorCode.
     */
    public interface ErrorType {
        int JOIN_ERR        = 3601;
        int PUBLISH_ERR     = 3602;
    }


    /**
     * Holds the status and error values grouped by sign and range. Zero and small positives are
     * generic results, 101 to 120 cover channel and network conditions, 1001 and above cover
     * media, audio device, camera and encoder failures, and the negative ranges cover streaming,
     * mixing and external render.
     */
    public interface ErrorCode {
        int ERROR_ZEGOAVKIT_IS_NULL = -601;

        /**
         * Zero is the only success value here. Every other constant is a distinct failure, so test
         * for equality with ERR_OK rather than for a sign.
         */
        int     ERR_OK                  = 0;
        int     ERR_FAILED              = 1;
        int     ERR_INVALID_ARGUMENT    = 2;

        int     ERR_NOT_READY           = 3;
        int     ERR_NOT_SUPPORTED       = 4;
        int     ERR_REFUSED             = 5;
        int     ERR_BUFFER_TOO_SMALL    = 6;
        int     ERR_NOT_INITIALIZED     = 7;
        int     ERR_INVALID_VIEW        = 8;
        int     ERR_NO_PERMISSION       = 9;
        int     ERR_TIMEDOUT            = 10;
        int     ERR_CANCELED            = 11;
        int     ERR_TOO_OFTEN           = 12;
        int     ERR_BIND_SOCKET         = 13;
        int     ERR_NET_DOWN            = 14;
        int     ERR_NET_NOBUFS          = 15;
        int     ERR_INIT_VIDEO          = 16;
        int     ERR_JOIN_CHANNEL_REJECTED = 17;
        int     ERR_LEAVE_CHANNEL_REJECTED = 18;
        int     ERR_ALREADY_IN_USE       = 19;

        int     ERR_LOAD_MEDIA_ENGINE    = 1001;
        int     ERR_START_CALL           = 1002;
        int     ERR_START_CAMERA         = 1003;
        int     ERR_START_VIDEO_RENDER   = 1004;


        int     ERR_ADM_GENERAL_ERROR    = 1005;
        int     ERR_ADM_JAVA_RESOURCE    = 1006;
        int     ERR_ADM_SAMPLE_RATE      = 1007;
        int     ERR_ADM_INIT_PLAYOUT     = 1008;
        int     ERR_ADM_START_PLAYOUT    = 1009;
        int     ERR_ADM_STOP_PLAYOUT     = 1010;
        int     ERR_ADM_INIT_RECORDING   = 1011;
        int     ERR_ADM_START_RECORDING  = 1012;
        int     ERR_ADM_STOP_RECORDING   = 1013;
        /**
         * The 1005 to 1023 range has gaps, with no 1014, 1016 or 1019 to 1021, so code that checks
         * membership must list values instead of testing a range.
         */
        int     ERR_ADM_RUNTIME_PLAYOUT_ERROR = 1015;
        int     ERR_ADM_RUNTIME_RECORDING_ERROR = 1017;

        int     ERR_ADM_RECORD_AUDIO_FAILED  = 1018;
        int     ERR_ADM_INIT_LOOPBACK       = 1022;
        int     ERR_ADM_START_LOOPBACK      = 1023;


        int     ERR_FATAL_ERR               = -201;
        int     ERR_TEMP_BROKEN             = -200;
        int     ERR_CREATESTREAM_ERROR      = -202;
        int     ERR_FETCH_STREAM_ERROR      = -203;
        int     ERR_NOSTREAM_ERROR          = -204;
        int     ERR_LOGIC_SERVER_NETWORK_ERROR = -205;
        int     ERR_DNS_RESOLVE_ERROR          = -206;
        int     ERR_NOT_LONGIN_ERROR           = -207;
        int     ERR_UNKNOWN_ERROR              = -208;
        int     ERR_PUBLISH_BAD_NAME_ERROR     = -209;
        int     ERR_HTTP_DNS_RESOLVE_ERROR     = -210;

        /**
         * Together these cover every value from -150 to -157 exactly once, although they are not
         * declared in numeric order.
         */
        int ERR_MIXSTREAM_FAILED            = -151;
        int ERR_MIXSTREAM_INPUT_NOT_EXIST   = -150;
        int ERR_MIXSTREAM_INPUT_PARAMETER_ERR   = -153;
        int ERR_MIXSTREAM_OUTPUT_PARAMETER_ERR  = -154;
        int ERR_MIXSTREAM_INPUT_RATIO_ERR   = -155;
        int ERR_MIXSTREAM_OUTPUT_RATIO_ERR  = -156;
        int ERR_MIXSTREAM_STOP_FAILED       = -152;
        int ERR_MIXSTREAM_NO_OPEN           = -157;


        /**
         * The channel and network codes are also declared out of order and skip some numbers, for
         * example 103 to 108 and 117 to 119.
         */
        int ERR_INVALID_APP_ID = 101;
        int ERR_INVALID_CHANNEL_NAME = 102;
        int ERR_INVALID_CHANNEL_KEY = 110;
        int ERR_CHANNEL_KEY_EXPIRED = 109;
        int ERR_DECRYPTION_FAILED = 120;


        int     ERR_BITRATE_LIMIT           = 115;
        int     ERR_SIZE_TOO_LARGE          = 114;
        int     ERR_NOT_IN_CHANNEL          = 113;
        int     ERR_CONNECTION_LOST         = 112;
        int     ERR_CONNECTION_INTERRUPTED  = 111;
        int     ERR_TOO_MANY_DATA_STREAMS = 116;



        int     ERR_VDM_CAMERA_NOT_AUTHORIZED   = 1501;

        int ERR_VCM_UNKNOWN_ERROR = 1600;
        int ERR_VCM_ENCODER_INIT_ERROR = 1601;
        int ERR_VCM_ENCODER_ENCODE_ERROR = 1602;
        int ERR_VCM_ENCODER_SET_ERROR = 1603;



        /**
         * These differ from ERR_INVALID_APP_ID and ERR_INVALID_CHANNEL_NAME only by sign, so any
         * comparison must keep the sign.
         */
        int ERR_NO_USE_EXTERNAL_RENDER                  = -101;
        int ERR_NO_SET_EXTERNAL_RENDER_CALLBACK         = -102;

    }

    public interface UserOfflineReason {
        int USER_OFFLINE_QUIT       = 0;
        int USER_OFFLINE_DROPPED    = 1;
    }

    /**
     * Within each resolution group the values share a tens digit, 22–23, 30–38, 42–48 and 50–52,
     * but some numbers are skipped. Pass these constants rather than computing values.
     */
    public interface VideoProfile {
        int VIDEO_PROFILE_240P_3                = 22;
        int VIDEO_PROFILE_240P_4                = 23;
        int VIDEO_PROFILE_360P                  = 30;
        int VIDEO_PROFILE_360P_3                = 32;
        int VIDEO_PROFILE_360P_4                = 33;
        int VIDEO_PROFILE_360P_6                = 35;
        int VIDEO_PROFILE_360P_9                = 38;
        int VIDEO_PROFILE_480P_3                = 42;
        int VIDEO_PROFILE_480P_6                = 45;
        int VIDEO_PROFILE_480P_8                = 47;
        int VIDEO_PROFILE_480P_9                = 48;
        int VIDEO_PROFILE_720P                  = 50;
        int VIDEO_PROFILE_720P_3                = 52;
    }

    /**
     * Defines three modes numbered from 1 with no zero value. QHMixStreamRegion uses
     * RENDER_MODE_HIDDEN as its default.
     */
    public interface RenderMode {

        int RENDER_MODE_HIDDEN = 1;

        int RENDER_MODE_FIT = 2;

        int RENDER_MODE_SCALETOFILL = 3;
    }

    /**
     * Because this class is declared inside an interface, it is implicitly public and static, so
     * no engine instance is needed to create one. Canvas size and output address are fixed by the
     * constructor and have no setters. Every other setting keeps the default shown below until its
     * setter is called.
     */
    public class QHMixStreamConfig {
        public int getCanvasWidth() {
            return canvasWidth;
        }

        public int getCanvasHeight() {
            return canvasHeight;
        }

        private int canvasWidth;
        private int canvasHeight;

        public String getMixStreamAddr() {
            return mixStreamAddr;
        }

        private String mixStreamAddr;

        private String appData;
        /**
         * The defaults are 15, 600, 2, a black background, "aac", 44100, 48 and one channel. The
         * units are not stated anywhere in the declarations.
         */
        private int videoFps = 15;
        private int videoBitrate = 600;
        private int mIframeInterval = 2;
        private String backgroundColor = "#000000";
        private String audioFormat = "aac";
        private int audioSampleRate = 44100;
        private int audioBitrate = 48;
        private int audioNumsChannel = 1;


        public QHMixStreamConfig(int canvasWidth, int canvasHeight, String mixStreamAddr) {
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            this.mixStreamAddr = mixStreamAddr;
        }

        public int getVideoFps() {
            return videoFps;
        }

        public void setVideoFps(int videoFps) {
            this.videoFps = videoFps;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public void setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
        }

        public int getIframeInterval() {
            return mIframeInterval;
        }

        public void setIframeInterval(int mIframeInterval) {
            this.mIframeInterval = mIframeInterval;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getAudioFormat() {
            return audioFormat;
        }

        public void setAudioFormat(String audioFormat) {
            this.audioFormat = audioFormat;
        }

        public int getAudioSampleRate() {
            return audioSampleRate;
        }

        public void setAudioSampleRate(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
        }

        public int getAudioBitrate() {
            return audioBitrate;
        }

        public void setAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
        }

        public int getAudioNumsChannel() {
            return audioNumsChannel;
        }

        public void setAudioNumsChannel(int audioNumsChannel) {
            this.audioNumsChannel = audioNumsChannel;
        }
    }


    /**
     * This is also implicitly static. It has no constructor or accessors, so callers fill the
     * public fields directly. Until they are set, zOrder, position and size are 0 and the ids are
     * null, while alpha starts at 1 and renderMode starts at RENDER_MODE_HIDDEN.
     */
    public class QHMixStreamRegion {

        public double alpha = 1;
        public String userID;
        public String streamID;
        public int zOrder;
        public int x;
        public int y;
        public int width;
        public int height;
        public int renderMode = RenderMode.RENDER_MODE_HIDDEN;
    }




}
