/*
 * Events a room controller reports: creating or joining a room, losing the connection, errors, and
 * users going offline.
 */
package com.qihoo.unityrtc;

/**
 * Unity Callback interface
 */
public interface UnityRTCCallback {

    void onCreateSuccess(String roomid);

    void onCreateError(String reason);

    void onJoinSuccess(String sn);

    void onJoinError(String reason);

    void onConnectionLost(String reason);

    void onErrorInfo(String message);

    void onUserOffline(String nickname, int type);
}
