/*
 * Single argument-free notification; NetworkStateChangeReceiver calls it on every broadcast.
 */
package com.zego.zegoavkit2.listener;

public interface OnNetworkStateChangeListener {

    void onNetworkStateChange();

}
