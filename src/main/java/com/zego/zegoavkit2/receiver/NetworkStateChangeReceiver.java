/*
 * Broadcast receiver that forwards every broadcast it receives to one OnNetworkStateChangeListener
 * and never reads the intent. Which broadcasts arrive depends on the filter it is registered with.
 */
package com.zego.zegoavkit2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zego.zegoavkit2.listener.OnNetworkStateChangeListener;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    private OnNetworkStateChangeListener mOnNetworkStateChangeListener;

    public NetworkStateChangeReceiver(OnNetworkStateChangeListener listener) {
        super();

        this.mOnNetworkStateChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The constructor accepts null, in which case broadcasts are ignored.
        if (mOnNetworkStateChangeListener != null) {
            mOnNetworkStateChangeListener.onNetworkStateChange();
        }

    }

}
