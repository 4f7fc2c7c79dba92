/*
 * Contract for the room participant controller that UnityRTCImp drives. It covers setup through
 * setRtcCallback and init, joining and leaving a channel, audio mute and pull, preview and push,
 * frame buffers and sizes, face effects and detection, and off-screen texture drawing.
 */
package com.qihoo.unityrtc;

public interface IUserEnter {

    /**
     * Lifecycle states of a participant in a room.
     */
    enum State
    {
        UNKNOW,
        CREATEED,
        JOINED,
        LEAVED;
    }

    void init(String nickname, String token);
    void joinChannel();
    void leave();
    void convertUser(String nickname, String sn, boolean says);
    void muteAudioStream(boolean muted);
    void pullAudioStream(String nickname, String sn);
    void stopPullAudioStream(String nickname, String sn);
    void closeSay();
    void setRtcCallback(UnityRTCCallback back);
    void startPreview();
    void stopPreview();
    void startPush(boolean push);
    void stopPush();
    byte[] getBufferAvailable();
    void recycleBufferAvailable();

    int getRemoteWidth();
    int getRemoteHeight();
    int getLocalWidth();
    int getLocalHeight();
    public boolean hasAvailableFrame();
    void openFaceu(String data, String path);
    void stopFaceu();
    int startDetectFace();
    int stopDetectFace();

    int getOffScreenTexture(int width, int height);
    int drawFrame();
    int releaseOffScreenTexture(int offScreenId);
}
