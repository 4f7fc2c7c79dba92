/*
 * Listener contract that HostInCallback forwards engine events to. onError receives only the error
 * code, and onConnectionLost receives no arguments.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

public interface HostInCallBackEvent {
    void onJoinChannelSuccess(String channel, String uid, int elapsed);

    void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed);

    void onUserOffline(String uid, int reason);

    void onUserJoined(String uid, int elapsed);

    void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats);

    void onError(int err);

    void onConnectionLost();
}
