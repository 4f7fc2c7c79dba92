package com.zego.zegoavkit2.callback;

import java.util.HashMap;

/**
 * Live event callback
 * <p/>
 * Publish and play event callback, such as retry, reconnect, etc.
 */
public interface ZegoLiveEventCallback {

    /**
     * Playing starts retrying
     */
    int Play_BeginRetry = 1;
    /**
     * Playing is retried successfully
     */
    int Play_RetrySuccess = 2;
    /**
     * Publishing starts retrying
     */
    int Publish_BeginRetry = 3;
    /**
     * Publishing is retried successfully
     */
    int Publish_RetrySuccess = 4;

    /**
     * Live callback with parameters
     * <p/>
     * Publish and play event callback, such as retry, reconnect, etc.
     *
     * @param evtType event type {@link #Play_BeginRetry} and etc.
     * @param params  for every event type the param different
     */
    void onLiveEvent(int evtType, HashMap<String, String> params);
}
