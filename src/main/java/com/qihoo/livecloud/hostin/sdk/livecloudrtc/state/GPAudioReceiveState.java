/*
 * Plain mutable holder for one snapshot of received-audio figures. Each private field is read and
 * written only through its matching getter and setter, with no checks, conversion or derived
 * values, so a getter returns exactly what the caller last stored. A field that is never set keeps
 * Java's default of zero, so reading zero cannot be told apart from an unset value.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

public class GPAudioReceiveState {

    /**
     * Kept as a long while the packet counts are int, so the byte count can pass 2147483647
     * without the caller having to narrow it.
     */
    private long bytesRcvd;
    private int packetsRcvd;
    private int packetsLost;
    /**
     * Both loss figures are float and have no range check, so any value, including a negative one,
     * is stored and returned unchanged.
     */
    private float cumulateLost;
    private float fractionLost;
    private int codecType;
    private int codecFreq;
    /**
     * Accepts any int; a value such as 250 is kept as given and is not converted or clamped.
     */
    private int delayEstimateMs;

    public void setBytesRcvd(long bytesRcvd) {
        this.bytesRcvd = bytesRcvd;
    }

    public long getBytesRcvd() {
        return bytesRcvd;
    }

    public int getPacketsRcvd() {
        return packetsRcvd;
    }

    public void setPacketsRcvd(int packetsRcvd) {
        this.packetsRcvd = packetsRcvd;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    public float getCumulateLost() {
        return cumulateLost;
    }

    public void setCumulateLost(float cumulateLost) {
        this.cumulateLost = cumulateLost;
    }

    public float getFractionLost() {
        return fractionLost;
    }

    public void setFractionLost(float fractionLost) {
        this.fractionLost = fractionLost;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public int getCodecFreq() {
        return codecFreq;
    }

    public void setCodecFreq(int codecFreq) {
        this.codecFreq = codecFreq;
    }

    public int getDelayEstimateMs() {
        return delayEstimateMs;
    }

    public void setDelayEstimateMs(int delayEstimateMs) {
        this.delayEstimateMs = delayEstimateMs;
    }
}
