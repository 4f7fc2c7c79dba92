/*
 * Bundles the engine's callbacks, covering channel join and leave, errors and warnings, per-user
 * join, leave, mute and video state, first-frame notices, connection loss, and periodic
 * statistics. The statistics arrive as the small value classes nested below, and audio levels
 * arrive as an AudioVolumeInfo array. Each method has an empty body, so a subclass overrides only
 * the events it handles and the rest are silently dropped.
 */
package com.qihoo.livecloud.hostin.sdk.event;

/**
 * Abstract with no abstract methods, so a listener must be a subclass, and an anonymous subclass
 * with a single override is enough.
 */
public abstract class QHLiveCloudEngineEventHandler {


    /**
     * Here uid is a String, as it is in every callback in this class, so numeric user ids must be
     * converted before they are compared.
     */
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) { }

    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) { }

    public void onWarning(int warn) { }

    /**
     * The error arrives as two ints, and errExt carries extra detail alongside the main code.
     */
    public void onError(int err, int errExt) { }

    public void onCameraReady() { }

    public void onVideoStopped() { }

    public void onRtcStats(RtcStats stats) { }

    public void onAudioQuality(String uid, int quality, short delay, short lost) { }

    public void onLeaveChannel(RtcStats stats) { }


    /**
     * Each array element pairs one speaker's uid with that speaker's volume, and totalVolume is
     * passed separately beside the array.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) { }


    public void onNetworkQuality(String uid, int txQuality, int rxQuality) { }

    public void onUserJoined(String uid, int elapsed) { }

    public void onUserOffline(String uid, int reason) { }

    public void onUserMuteAudio(String uid, boolean muted) { }


    public void onUserMuteVideo(String uid, boolean muted) { }

    public void onUserEnableVideo(String uid, boolean enabled) { }

    public void onRemoteVideoStats(RemoteVideoStats stats) { }

    public void onLocalVideoStats(LocalVideoStats stats) { }

    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) { }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) { }

    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) { }

    public void onConnectionLost(int reason) { }

    public void onConnectionInterrupted() { }

    public void onAudioMixingFinished() { }

    /**
     * Pairs the sent bitrate with the sent frame rate. Its fields are public and mutable, so the
     * values can change after construction.
     */
    public static class LocalVideoStats {

        public int sentBitrate;
        public int sentFrameRate;

        public LocalVideoStats(int sentBitrate, int sentFrameRate) {
            this.sentBitrate = sentBitrate;
            this.sentFrameRate = sentFrameRate;
        }

        @Override
        public String toString() {
            // Produces the text with no spaces, so values of 600 and 15 give
            // "sentBitrate:600,sentFrameRate:15".
            return new StringBuffer().append("sentBitrate:").append(sentBitrate).append(',')
                    .append("sentFrameRate:").append(sentFrameRate).toString();
        }
    }

    /**
     * Holds the per-remote-user receive figures keyed by uid. It has no toString override, so
     * printing an instance shows only Object's default form.
     */
    public static class RemoteVideoStats {

        public String uid;

        public int delay;

        public int width;

        public int height;

        public int receivedBitrate;

        public int receivedFrameRate;
        public int rxStreamType;

        public int quality;

        public RemoteVideoStats(String uid, int delay, int width, int height, int receivedBitrate,
                                int receivedFrameRate, int rxStreamType, int quality) {
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
            this.quality = quality;
        }

    }

    /**
     * Holds one entry of the volume array passed to onAudioVolumeIndication.
     */
    public static class AudioVolumeInfo {

        public String uid;
        public int volume;

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    /**
     * Holds session-wide counters in one flat object. Every field is public except quality.
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int users;
        public double cpuTotalUsage;
        public double cpuAppUsage;

        public int fps;
        /**
         * This field is private and has no getter, so from outside the class its value appears
         * only in the toString output.
         */
        private int quality;


        public RtcStats(int totalDuration, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate, int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate, int users, double cpuTotalUsage, double cpuAppUsage, int fps, int quality) {
            this.totalDuration = totalDuration;
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.txKBitRate = txKBitRate;
            this.rxKBitRate = rxKBitRate;
            this.txAudioKBitRate = txAudioKBitRate;
            this.rxAudioKBitRate = rxAudioKBitRate;
            this.txVideoKBitRate = txVideoKBitRate;
            this.rxVideoKBitRate = rxVideoKBitRate;
            this.users = users;
            this.cpuTotalUsage = cpuTotalUsage;
            this.cpuAppUsage = cpuAppUsage;
            this.fps = fps;
            this.quality = quality;
        }

        @Override
        public String toString() {
            // Separators are uneven: the totalDuration label has no space after its colon, while
            // every other label has one. The text ends in a newline instead of a comma, so
            // totalDuration 10, txBytes 2048 and quality 3 yield "totalDuration:10,txBytes:
            // 2048,...,quality: 3\n".
            StringBuffer buffer = new StringBuffer();
            buffer.append("totalDuration:"+this.totalDuration+",");
            buffer.append("txBytes: "+this.txBytes+",");
            buffer.append("rxBytes: "+this.rxBytes+",");
            buffer.append("txKBitRate: "+this.txKBitRate+",");
            buffer.append("rxKBitRate: "+this.rxKBitRate+",");
            buffer.append("txAudioKBitRate: "+this.txAudioKBitRate+",");
            buffer.append("rxAudioKBitRate: "+this.rxAudioKBitRate+",");
            buffer.append("txVideoKBitRate: "+this.txVideoKBitRate+",");
            buffer.append("rxVideoKBitRate: "+this.rxVideoKBitRate+",");
            buffer.append("users: "+this.users+",");
            buffer.append("cpuTotalUsage: "+this.cpuTotalUsage+",");
            buffer.append("cpuAppUsage: "+this.cpuAppUsage+",");
            buffer.append("fps: "+ this.fps+", ");
            buffer.append("quality: "+ this.quality+"\n");
            return buffer.toString();
        }
    }

}
