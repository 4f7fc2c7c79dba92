package com.zego.zegoavkit2.listener;

/**
 * Listening whether the wired headset is inserted
 */
public interface OnWiredHeadsetChangeListener {

    /**
     * Inserted wired headset callback notification
     */
    void onWiredHeadsetOn();


    /**
     * Pull out wired headset callback notification
     */
    void onWiredHeadsetOff();

}
