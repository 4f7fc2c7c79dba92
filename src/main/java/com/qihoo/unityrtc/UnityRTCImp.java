/*
 * Holds at most one room controller and routes each Unity call to it. createRoom installs a HostIn
 * and joinRoom a GuestIn, or joinRoom reuses the existing controller; leaveRoom tears it down and
 * clears the field. With no controller, preview, face-effect and off-screen texture calls fall
 * back to static BaseInContoller methods, while most room calls return -1 or do nothing.
 * Controller events pass through the built-in callback, which logs them and forwards them to the
 * Unity object GameMain.
 */
package com.qihoo.unityrtc;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.unityrtc.controller.BaseInContoller;
import com.qihoo.unityrtc.controller.GuestIn;
import com.qihoo.unityrtc.controller.HostIn;
import com.unity3d.player.UnityPlayer;

import logger.XLog;

public class UnityRTCImp {

    private IUserEnter userController;

    /**
     * Every controller created here gets this callback. Each event except onUserOffline goes to
     * GameMain under a Unity method of the same name, with its single string argument.
     */
    private UnityRTCCallback callback = new UnityRTCCallback() {

        @Override
        public void onCreateSuccess(String roomid) {
            // 直播间创建成功回调
            XLog.debug("UnityBridge", "onCreateSuccess");
            UnityPlayer.UnitySendMessage("GameMain", "onCreateSuccess", roomid);
        }

        @Override
        public void onCreateError(String reason) {
            // 直播间创建失败回调
            XLog.debug("UnityBridge", "onCreateError " + reason);
            UnityPlayer.UnitySendMessage("GameMain", "onCreateError", reason);
        }

        @Override
        public void onJoinSuccess(String sn) {
            // 加入直播间成功回调
            XLog.debug("UnityBridge", "onJoinSuccess");
            UnityPlayer.UnitySendMessage("GameMain", "onJoinSuccess", sn);
        }

        @Override
        public void onJoinError(String reason) {
            // 加入直播间失败回调
            XLog.debug("UnityBridge", "onJoinError " + reason);
            UnityPlayer.UnitySendMessage("GameMain", "onJoinError", reason);
        }

        @Override
        public void onConnectionLost(String reason) {
            // 与服务器断开连接回调
            XLog.debug("UnityBridge", "onConnectionLost " + reason);
            UnityPlayer.UnitySendMessage("GameMain", "onConnectionLost", reason);
        }

        @Override
        public void onErrorInfo(String message) {
            XLog.debug("UnityBridge", "onErrorInfo " + message);
            UnityPlayer.UnitySendMessage("GameMain", "onErrorInfo", message);
        }

        // Only type 1 reaches Unity, as onUserOfflinePassive with the nickname. For example, ("n",
        // 1) sends a message, while ("n", 0) and ("n", 2) send nothing.
        @Override
        public void onUserOffline(String nickname, int type) {
            // 只有 type 为 1 时才通知 Unity
            if (type != 0) {
                if(1 == type) {
                    UnityPlayer.UnitySendMessage("GameMain", "onUserOfflinePassive", nickname);
                }
            }
        }

    };

    /**
     * Returns -1 for an empty name or token and leaves the controller untouched. Otherwise it
     * replaces the field with a new HostIn. The callback is attached before init so that events
     * raised during init already have a listener.
     */
    public int createRoom(String nickName, String token){
        XLog.debug("UnityBridge", "createRoom uid:" + nickName);
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            return -1;
        }
        userController = new HostIn();
        userController.setRtcCallback(callback);
        userController.init(nickName, token);

        return 0;
    }

    public int joinRoom(String roomid, String nickname, String token){

        XLog.debug("UnityBridge", "joinRoom uid:" + nickname + " roomid:" + roomid);
        if (TextUtils.isEmpty(roomid) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(token)) {
            return -1;
        }
        // Three cases follow. With no controller, a GuestIn bound to roomid is created. An
        // existing GuestIn is re-initialized with the new name and token and keeps the room it was
        // built with. An existing HostIn only joins its channel, and the arguments go unused.
        if (userController == null) {
            userController = new GuestIn(roomid);
            userController.setRtcCallback(callback);
            userController.init(nickname, token);
        } else if (userController instanceof GuestIn) {
            userController.init(nickname, token);
        } else if (userController instanceof HostIn) {
            userController.joinChannel();
        }
        return 0;
    }

    /**
     * Returns -1 when no controller exists. Otherwise it leaves and drops the controller, so the
     * next create or join starts fresh.
     */
    public int leaveRoom() {
        XLog.debug("UnityBridge", "leaveRoom");
        if (userController != null) {
            userController.leave();
            userController = null;
        }else {
            return -1;
        }
        return 0;
    }

    /**
     * Returns -1 for an empty nickname or sn or when there is no controller; the interact flag is
     * passed through as given.
     */
    public int convertUser(String nickname, String sn, boolean interact) {
        XLog.debug("UnityBridge", "ConvertUser uid:" + nickname + " sn:" + sn);
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(sn)) {
            return -1;
        }
        if (userController != null) {
            userController.convertUser(nickname, sn, interact);
        } else {
            return -1;
        }
        return 0;
    }

    public void closeMic() {
        XLog.debug("UnityBridge", "closeMic");
        if (userController != null) {
            userController.closeSay();
        }
    }

    /**
     * The three results can be told apart: null means no controller, an empty array means a
     * controller with no frame ready, and anything else is the frame bytes.
     */
    public byte[] getTextureData() {
        byte[] ret = null;
        if (userController != null) {
            ret = userController.getBufferAvailable();
            if(ret == null) {
                ret = new byte[0];
            }
        }else {
            ret = null;
        }
        return ret;
    }

    public void recycleTextureData() {
        if (userController != null) {
            userController.recycleBufferAvailable();
        }
    }

    public int getRemoteWidth() {
        return userController != null ? userController.getRemoteWidth() : 0;
    }

    public int getRemoteHeight() {
        return userController != null ? userController.getRemoteHeight() : 0;
    }

    /**
     * When beauty is supported, the local size is fixed at 360 x 640 whatever the controller
     * reports. Otherwise it comes from the controller, or is 0 without one.
     */
    public int getLocalWidth() {
        return isSupportBeauty()? 360 : (userController != null ? userController.getLocalWidth() : 0);
    }

    public int getLocalHeight() {
        return isSupportBeauty()? 640 : (userController != null ? userController.getLocalHeight() : 0);
    }

    public boolean hasAvailableFrame() {
        return userController != null ? userController.hasAvailableFrame() : false;
    }

    /**
     * Preview works before any room exists, through the static BaseInContoller path.
     */
    public void startPreview(){
        if (userController != null) {
            userController.startPreview();
        }else {
            BaseInContoller.startPreviewWithoutRoom();
        }
    }
    public void stopPreview(){
        if (userController != null) {
            userController.stopPreview();
        }else {
            BaseInContoller.stopPreviewWithoutRoom();
        }
    }

    /**
     * Returns -1 only when there is no controller.
     */
    public int muteLocalAudioStream(boolean muted) {
        XLog.debug("UnityBridge", "muteLocalAudioStream " + muted);
        if (userController != null) {
            userController.muteAudioStream(muted);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Returns -1 when uid or sn is empty or no controller exists, and 0 once the call is
     * forwarded.
     */
    public int pullAudioStream(String uid, String sn) {
        XLog.debug("UnityBridge", "pullAudioStream uid " + uid + " sn " + sn);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sn)) {
            return -1;
        }
        if (userController != null) {
            userController.pullAudioStream(uid, sn);
        } else {
            return -1;
        }
        return 0;
    }

    public int stopPullAudioStream(String uid, String sn) {
        XLog.debug("UnityBridge", "stopPullAudioStream uid " + uid + " sn " + sn);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sn)) {
            return -1;
        }
        if (userController != null) {
            userController.stopPullAudioStream(uid, sn);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Only validates initString and sets the shared useFaceu flag in BasicConfig. No controller or
     * effect is touched.
     */
    public int openFaceu(String initString) {
        if (TextUtils.isEmpty(initString)) {
            return -1;
        }
        BasicConfig.getInstance().setUseFaceu(true);
        return 0;
    }

    /**
     * Returns -1 if either argument is empty. Otherwise it applies the effect through the
     * controller when in a room, and through BaseInContoller otherwise.
     */
    public int openFaceu(String initString, String image) {
        if (TextUtils.isEmpty(initString) || TextUtils.isEmpty(image)) {
            return -1;
        }
        if (userController != null) {
            userController.openFaceu(initString, image);
        } else {
            BaseInContoller.openFaceuWithoutRoom(initString, image);
        }
        return 0;
    }

    public int stopFaceu() {
        if (userController != null) {
            userController.stopFaceu();
        } else {
            BaseInContoller.stopFaceuWithoutRoom();
        }
        return 0;
    }

    public int openBeauty(boolean open) {
        return 0;
    }

    /**
     * CodecConfig must also enable beauty. This result also decides the fixed local frame size in
     * getLocalWidth and getLocalHeight.
     */
    public boolean isSupportBeauty(){
        //系统版本不高于19时不支持美颜
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && CodecConfig.getInstance().enableBeauty();
    }

    public boolean isSupportFaceU() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && CodecConfig.getInstance().enableFaceu();
    }

    /**
     * A zero width or height returns -1 before any texture is requested. Otherwise the controller,
     * or the room-less BaseInContoller path, supplies the id.
     */
    public int getOffScreenTexture(int width, int height){
        if(width != 0 && height != 0){
            return userController != null ? userController.getOffScreenTexture(width, height) : BaseInContoller.getOffScreenTextureWithoutRoom(width, height);
        }else{
            return -1;
        }
    }

    /**
     * Uses the same controller-or-static routing as getOffScreenTexture. The annotation marks it
     * for API 18 and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int drawFrame(){
        return userController != null ? userController.drawFrame() : BaseInContoller.drawFrameWithoutRoom();
    }

    /**
     * offScreenId is an id returned earlier by getOffScreenTexture on the same routing.
     */
    public int releaseOffScreenTexture(int offScreenId){
        return userController != null ? userController.releaseOffScreenTexture(offScreenId) : BaseInContoller.releaseOffScreenTextureWithoutRoom(offScreenId);
    }

    /**
     * Does nothing without a controller and returns 0 in both cases.
     */
    public int startPush(boolean push) {
       if (userController != null) {
           userController.startPush(push);
       }
       return 0;
    }

    public int stopPush() {
        if (userController != null) {
            userController.stopPush();
        }
        return 0;
    }

    /**
     * Returns 0 whatever the controller reports, while stopDetectFace passes the controller's
     * value through.
     */
    public int startDetectFace() {
        if (userController != null) {
            userController.startDetectFace();
        }
        return 0;
    }

    public int stopDetectFace() {
        return userController != null ? userController.stopDetectFace() : 0;
    }
}
