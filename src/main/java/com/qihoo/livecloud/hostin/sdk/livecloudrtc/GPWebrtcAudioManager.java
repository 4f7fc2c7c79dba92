/*
 * Switches sound between speaker and earpiece by turning the system speakerphone on or off;
 * reading the device queries the system each time, so changes made elsewhere show up too.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * 连麦的声音输出：扬声器或听筒，经系统 AudioManager
 */
public class GPWebrtcAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, EARPIECE
    }

    private static GPWebrtcAudioManager instance;

    private final AudioManager audioManager;

    private GPWebrtcAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** 为引擎的 context 建立（GPWebRtcManager.setContext） */
    public static GPWebrtcAudioManager getAudioManager(Context context) {
        // Each call builds a new manager and replaces the one returned by the no-argument getter.
        instance = new GPWebrtcAudioManager(context);
        return instance;
    }

    /** 已建立的那个，尚未建立时为 null */
    public static GPWebrtcAudioManager getAudioManager() {
        return instance;
    }

    public void setAudioDevice(AudioDevice device) {
        GPLog.GPLOG(getClass(), "setAudioDevice " + device);
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
    }

    public AudioDevice getAudioDevice() {
        // Speakerphone off is reported as EARPIECE.
        return audioManager.isSpeakerphoneOn() ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
    }
}
