/*
 * Holder for five long byte counters of a connection, each set and read independently with no
 * arithmetic between them. Every unset counter reads as zero.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

public class GPRtcState {

    private long bytesSent;
    private long bytesQueued;
    private long bytesDropped;
    /**
     * Kept apart from bytesDropped and not derived from it. For example, setBytesDropped(100)
     * leaves this at whatever it held before, so callers must set both.
     */
    private long bytesDroppedIn5sec;
    /**
     * Like every counter here, any long is accepted, including negatives, so a caller passing -1
     * gets -1 back.
     */
    private long bytesRecv;

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getBytesQueued() {
        return bytesQueued;
    }

    public void setBytesQueued(long bytesQueued) {
        this.bytesQueued = bytesQueued;
    }

    public long getBytesDropped() {
        return bytesDropped;
    }

    public void setBytesDropped(long bytesDropped) {
        this.bytesDropped = bytesDropped;
    }

    public long getBytesDroppedIn5sec() {
        return bytesDroppedIn5sec;
    }

    public void setBytesDroppedIn5sec(long bytesDroppedIn5sec) {
        this.bytesDroppedIn5sec = bytesDroppedIn5sec;
    }

    public long getBytesRecv() {
        return bytesRecv;
    }

    public void setBytesRecv(long bytesRecv) {
        this.bytesRecv = bytesRecv;
    }
}
