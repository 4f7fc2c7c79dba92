package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public interface GPWebrtcEventCallback {
    void onConnect();
    void onChannelAdd(String channelId,int userID);
    void onChannelDelete(int errno);
    void onChannelKick(int errno);
    void onNeedRescheduling();
    void onChannelStartFailed();
    void onChannelStart(int errno);
    void onChannelStop(int errno);
    void onStreamConnect();
    void onStreamConnectFail();
}
