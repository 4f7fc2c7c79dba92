/*
 * Mutable snapshot of sent-audio figures that mirrors the receive-side holder, with separate sent
 * counters and one extra long field. Setters store their argument as is, with no validation.
 * Getters hand it back unchanged, and unset fields read as zero. Nothing here computes one field
 * from another, so callers must fill in every field they need.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

public class GPAudioSendState {

    private int codecType;
    private int codecFreq;
    /**
     * A long like the receive-side byte count, while packetsSent and packetsLost stay int.
     */
    private long bytesSent;
    private int packetsSent;
    private int packetsLost;
    private float cumulateLost;
    /**
     * Stored on its own: setting packetsLost to 5 does not change cumulateLost or fractionLost.
     */
    private float fractionLost;
    /**
     * The only long field apart from bytesSent, so its setter takes a long where the codec fields
     * take int.
     */
    private long rttMs;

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

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public int getPacketsSent() {
        return packetsSent;
    }

    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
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

    public long getRttMs() {
        return rttMs;
    }

    public void setRttMs(long rttMs) {
        this.rttMs = rttMs;
    }
}
