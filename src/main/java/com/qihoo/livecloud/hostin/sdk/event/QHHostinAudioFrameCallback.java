/*
 * Receives raw audio frames together with their size, sample rate and a video timestamp.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHHostinAudioFrameCallback {
    void onAudioFrame(byte[] data, int size, int sampleRate,int videoTs);
}
