package com.zego.zegoavkit2.callback;

/**
 * Audio data capture
 * <p/>
 * Use to capture audio data from the Mic device
 */
public interface ZegoAudioRecordCallback {


    /**
     * Callback for recording raw data
     *
     * @param data       Audio data
     * @param length     data length :length
     * @param sampleRate sample rate :sampleRate
     * @param channel    data channel :channel
     */
    void onAudioRecordCallback(byte[] data, int length, int sampleRate, int channel);

}
