/*
 * Notifies a listener when a Bluetooth headset turns on or off.
 */
package com.zego.zegoavkit2.listener;

public interface OnBluetoothHeadsetChangeListener {

    void onBluetoothHeadsetOn();

    void onBluetoothHeadsetOff();

}
