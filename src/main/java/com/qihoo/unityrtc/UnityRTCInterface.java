/*
 * Lazy singleton facade that Unity calls for room, audio, preview, face-effect and texture
 * operations. Most methods log under the UnityBridge tag and forward to one UnityRTCImp, which
 * holds the room state. Return codes pass through unchanged, and -1 from UnityRTCImp marks empty
 * input, a zero texture size or no room. initSDK is static and initializes UnityBridgeSDK with the
 * application, separately from getInstance.
 */
package com.qihoo.unityrtc;

import android.app.Application;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.qihoo.UnityBridgeSDK;

import logger.XLog;

public class UnityRTCInterface {

    private static UnityRTCInterface instance = null;
    /**
     * One UnityRTCImp per facade instance, so room state lives as long as the singleton does.
     */
    private UnityRTCImp uRtc = new UnityRTCImp();

    public static void initSDK(Application application) {
        UnityBridgeSDK.getInstance().init(application);
    }

    public static UnityRTCInterface getInstance()
    {
        if(instance == null)
        {
            instance = new UnityRTCInterface();
        }
        return instance;
    }

    private UnityRTCInterface()
    {

    }

    public int createRoom(String nickName, String token)
    {
      return uRtc.createRoom(nickName, token);
    }

    public int joinRoom(String roomid, String nickname, String token)
    {
        return uRtc.joinRoom(roomid, nickname, token);
    }

    public int leaveRoom()
    {
        return uRtc.leaveRoom();
    }

    public int preConvertUser(String nickname, String sn)
    {
        return -1;
    }

    public int convertUser(String nickname, String sn, boolean interact)
    {
        return uRtc.convertUser(nickname, sn, interact);
    }

    public void closeMic(){
        uRtc.closeMic();
    }

    public boolean hasAvailableFrame()
    {
        return uRtc.hasAvailableFrame();
    }

    /**
     * Returns null when no room exists, an empty array when no frame is ready, and the frame bytes
     * otherwise.
     */
    public byte[] getTextureData()
    {
        return uRtc.getTextureData();
    }

    public void recycleTextureData()
    {
        uRtc.recycleTextureData();
    }

    public int getRemoteWidth()
    {
        return uRtc.getRemoteWidth();
    }

    public int getRemoteHeight()
    {
        return uRtc.getRemoteHeight();
    }

    /**
     * Returns a fixed 360 whenever beauty is supported, and the controller's width otherwise.
     */
    public int getLocalWidth()
    {
        return uRtc.getLocalWidth();
    }

    public int getLocalHeight()
    {
        return uRtc.getLocalHeight();
    }

    public void startPreview()
    {
        XLog.debug("UnityBridge", "startPreview");
        uRtc.startPreview();
    }

    public void stopPreview()
    {
        XLog.debug("UnityBridge", "stopPreview");
        uRtc.stopPreview();
    }


    public int muteLocalAudioStream(boolean mute)
    {
        return uRtc.muteLocalAudioStream(mute);
    }

    public int startPullAudioStream(String nickname, String sn)
    {
        return uRtc.pullAudioStream(nickname, sn);
    }

    public int stopPullAudioStream(String nickname, String sn)
    {
        return uRtc.stopPullAudioStream(nickname, sn);
    }

    /**
     * This form only validates the string and turns on the shared face-effect flag. The
     * two-argument form is the one that applies an effect.
     */
    public int openFaceu(String initString)
    {
        XLog.debug("UnityBridge", "openFaceu faceid="+initString);
        return uRtc.openFaceu(initString);
    }

    /**
     * synchronized on this instance, so concurrent two-argument calls apply effects one at a time.
     * No other method here takes that lock.
     */
    public synchronized int openFaceu(String faceid, String path)
    {
        XLog.debug("UnityBridge", "openFaceu faceid="+faceid+" path="+path);
        return uRtc.openFaceu(faceid, path);
    }

    public int stopFaceu()
    {
        XLog.debug("UnityBridge", "stopFaceu");
        return uRtc.stopFaceu();
    }

    public int openBeauty(boolean open)
    {
        XLog.debug("UnityBridge", "openBeauty open="+open);
        return uRtc.openBeauty(open);
    }

    public boolean isSupportBeauty(){
        return uRtc.isSupportBeauty();
    }

    public boolean isSupportFaceu() {
        XLog.debug("UnityBridge", "isSupportFaceu");
        return uRtc.isSupportFaceU();
    }

    /**
     * The log records the calling thread next to the requested size. A zero width or height yields
     * -1. Otherwise the returned id is the one to pass to releaseOffScreenTexture later.
     */
    public int getOffScreenTexture(int width, int height){
        XLog.debug("UnityBridge", "====getOffScreenTexture width="+width+" height="+height+" Thread="+Thread.currentThread());
        int ret = uRtc.getOffScreenTexture(width, height);
        XLog.debug("UnityBridge", "====getOffScreenTexture offScreenId="+ret);
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int drawFrame(){
      return uRtc.drawFrame();
    }

    /**
     *
     * @param offScreenId 纹理id
     */
    public int releaseOffScreenTexture(int offScreenId){
        return uRtc.releaseOffScreenTexture(offScreenId);
    }

    /**
     * Logs and forwards; the result is 0 even when no room exists.
     */
    public int startPush(boolean push) {
        XLog.debug("UnityBridge", "startPush "+push);
        return uRtc.startPush(push);
    }

    public int stopPush() {
        XLog.debug("UnityBridge", "stopPush ");
        return uRtc.stopPush();
    }

    /**
     * Returns 0 whatever the controller's detection call reports.
     */
    public int startDetectFace() {
        XLog.debug("UnityBridge", "startDetectFace ");
        return uRtc.startDetectFace();
    }

    /**
     * Passes the controller's result through, or 0 without a room.
     */
    public int stopDetectFace() {
        XLog.debug("UnityBridge", "stopDetectFace ");
        return uRtc.stopDetectFace();
    }
}
