/*
 * Relays live-cloud engine events to a list of registered HostInCallBackEvent listeners. One
 * shared instance, built by a holder class, is what WorkerThread hands to the engine as its event
 * handler. Each override logs the event and then calls the matching listener method on every
 * registered listener, in registration order. onWarning is only logged. onError forwards just the
 * error code, and onConnectionLost forwards no arguments.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class HostInCallback extends QHLiveCloudEngineEventHandler {

    /**
     * Listeners in registration order. addCallBack checks contains (equals) first, so a listener
     * added twice is still notified once per event.
     */
    private List<HostInCallBackEvent> allCallBack = new ArrayList<>();

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static class HostInCallbackHolder {
        private static HostInCallback instance = new HostInCallback();
    }

    public static HostInCallback getInstance() {
        return HostInCallbackHolder.instance;
    }

    public void addCallBack(HostInCallBackEvent callBack) {
        if (callBack != null) {
            if (!allCallBack.contains(callBack)) {
                allCallBack.add(callBack);
            }
        }
    }

    /**
     * Removes one matching entry; removing a listener that was never added changes nothing.
     */
    public void removeCallBack(HostInCallBackEvent callBack) {
        if (callBack != null) {
            allCallBack.remove(callBack);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: sam, onJoinChannelSuccess " + channel + " " + uid + " " + elapsed + " " + elapsed);
        // Listeners run in list order on the engine's calling thread; if one throws, the listeners
        // after it are not called for this event.
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: sam, onFirstRemoteVideoDecoded, uid: " + uid);
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserOffline(String uid, int reason) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: sam, onUserOffline, uid: " + uid + ",reason: " + reason);
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: sam, onUserJoined, uid: " + uid + ",elapsed: " + elapsed);
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: sam, onLeaveChannel, RtcStats: " + stats.toString());
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onLeaveChannel(stats);
        }
    }

    /**
     * Only errCode reaches listeners; errType is neither logged nor forwarded.
     */
    @Override
    public void onError(int errType, int errCode) {
        Logger.e("LiveCloudHostIn", "LiveCloudHostIn: onError, err: " + errCode);
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onError(errCode);
        }
    }

    /**
     * Logged only, because HostInCallBackEvent has no warning method.
     */
    @Override
    public void onWarning(int warn) {
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: onWarning: warn: " + warn);
    }

    /**
     * Unlike the other events, this one is not logged, and errCode is dropped before forwarding.
     */
    @Override
    public void onConnectionLost(int errCode) {
        for (int j = 0; j < allCallBack.size(); j++) {
            HostInCallBackEvent callBackEvent = allCallBack.get(j);
            callBackEvent.onConnectionLost();
        }
    }

}
