/*
 * Callback contract for session and channel lifecycle events: connection, channel add, delete,
 * kick, start and stop, rescheduling, and stream connection outcomes.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public interface GPWebrtcEventCallback {
    void onConnect();
    void onChannelAdd(String uid,int gid);
    void onChannelDelete(int gid);
    void onChannelKick(int gid);
    void onNeedRescheduling();
    void onChannelStartFailed();
    void onChannelStart(int gid);
    void onChannelStop(int gid);
    void onStreamConnect();
    void onStreamConnectFail();
}
