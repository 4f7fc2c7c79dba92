/*
 * Runs one RTC session for a Unity caller. init builds a LiveCloudConfig, records a stats start
 * and calls the subclass init, which starts scheduling. mPrepareCallBack then creates the worker,
 * engine and render callbacks and hands off to scheduleSuccess, and hostInCallBackEvent moves the
 * state to JOINED and calls joinSuccess. Preview, push and mute calls switch engine streams and
 * send camera work either to a static recorder controller shared by all instances (GPU capture
 * with beauty) or to the worker. leave sets LEAVED, which makes later successful schedule
 * callbacks and join callbacks return early, and then tears the worker down.
 */
package com.qihoo.unityrtc.controller;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepare;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloudrefactor.hostin.livingcamera.HostInRecorderController;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.util.SharedPreferencesUtils;
import com.qihoo.unityrtc.BasicConfig;
import com.qihoo.unityrtc.IUserEnter;
import com.qihoo.unityrtc.UnityRTCCallback;
import com.qihoo.unityrtc.common.LibTaskController;
import com.qihoo.unityrtc.utils.FileUtil;

import java.util.Random;

import logger.UEHConfig;
import logger.XLog;

public abstract class BaseInContoller implements IUserEnter{
    /**
     * Starts as UNKNOW. A successful schedule sets CREATEED, a join success sets JOINED and leave
     * sets LEAVED. Both callbacks check for LEAVED first, so once leave runs the state stays
     * LEAVED.
     */
    private State currentState = State.UNKNOW;

    protected int mCurrRole;
    protected String mRoomName;
    protected QHLiveCloudHostInPrepare mHostInPrepare;
    private boolean mUseExternalRender;
    private int mStreamMode;
    private WorkerThread mWorker;
    private String myUid;
    protected LiveCloudConfig mLCConfig;
    private boolean mUserVideoCapture;
    /**
     * While true, stopPreview returns at once and the camera stays on, so every caller that really
     * stops clears this first.
     */
    private boolean isPushing;
    private String mSign;
    /**
     * Taken from the worker in the schedule callback and null before it, so most engine calls here
     * are guarded or skipped until scheduling succeeds.
     */
    private QHLiveCloudHostInEngine mHostInEngine;
    private boolean isPreviewing;
    private UnityRenderCallback remoteCallback;
    private String currentUid;
    private String currentSn;

    private UnityLocalDataCallback localCallback;
    private boolean isPulling;
    protected UnityRTCCallback rtcCallback;
    /**
     * Shared by every instance and by the static WithoutRoom methods. Both are written inside
     * posted runnables and read directly by callers, so they are volatile. The flag is true from
     * the moment a creation is posted until that posted runnable has assigned the controller.
     */
    private static volatile boolean isCreateRecordering;
    private static volatile HostInRecorderController mRecorderController;
    /**
     * Stores uid and sign before getConfig runs, because getConfig reads myUid and mSign. The
     * subclass init then reads mLCConfig, so it must come last.
     */
    @Override
    public void init(final String uid, final String sign) {
        // The stream mode is fixed to separate and external rendering is always turned on. Only
        // the capture choice comes from saved preferences, and it defaults to false.
        mStreamMode = QHLiveCloudConstant.STREAM_MODE_SEPARATE;
        mUserVideoCapture = SharedPreferencesUtils.getBoolean("key_video_capture", false);
        mUseExternalRender = true;
        myUid = uid;
        mSign = sign;
        mLCConfig = getConfig();
        Stats.userStart(mLCConfig.getSid(), mLCConfig.getUid(), mLCConfig.getCid(), mLCConfig.getNet(), mLCConfig.getSn());
        init();
        XLog.debug("Kevin","support "+CodecConfig.getInstance().supportRtcHardwareEncode());
    }

    /**
     * 加入频道
     */
    @Override
    public void joinChannel() {
        // mWorker exists only after a successful schedule callback and is cleared by exitWorker,
        // so before scheduling or after leave this call only logs. For HostIn, mRoomName is the sn
        // saved by scheduleSuccess.
        if (mWorker != null) {
            mWorker.joinChannel(mRoomName, myUid, mStreamMode);
        }else {
            XLog.debug("Kevin","Error! joinChannel failed, mWorker is null!");
        }
    }

    protected abstract void init();

    /**
     * 退出频道
     */
    @Override
    public void leave() {
        // LEAVED is set first so that schedule or join callbacks arriving during teardown return
        // early. isPushing is cleared before stopPreview, because stopPreview does nothing while
        // pushing.
        currentState = IUserEnter.State.LEAVED;
        muteLocalStream(true);
        if (isPreviewing){
            isPushing = false;
            stopPreview();
        }
        exitWorker();
        HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
        // The controller is destroyed through a post, the same way it is created, and the shared
        // field is nulled. Static WithoutRoom calls then find no controller until
        // initRecorderController runs again.
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                if (mRecorderController != null) {
                    mRecorderController.destroy();
                    mRecorderController = null;
                }
            }
        });
        if (mLCConfig != null) {
            Stats.userStop(mLCConfig.getSid());
        }
    }


    @Override
    public void convertUser(String uid, String sn, boolean showVideo) {
        // Only the render callback changes: it is cleared and pointed at uid. No engine
        // subscription is added or removed here.
        if (remoteCallback != null) {
            remoteCallback.clear();
            remoteCallback.setCurUid(uid);
        }
    }


    public void pullRemoteVideo(String uid,String sn) {
        // Both mWorker and mHostInEngine are set in the same schedule callback. uid and sn are
        // saved so that stopPullRemoteVideo can undo exactly this subscription.
        if (mWorker == null) {
            Logger.w("LiveCloudHostIn", "Warning!  mWorker is null in doRenderRemoteUi~");
        }else {
            remoteCallback = UnityRenderCallback.getInstance();
            mHostInEngine.setRemoteVideoExternalRender(uid, sn, remoteCallback);
            currentUid = uid;
            currentSn = sn;
            isPulling = true;
        }
    }

    public void stopPullRemoteVideo(){
        // Returns only when both the saved sn and the saved uid are empty. The uid is marked
        // expired on the callback before the engine subscription is removed.
        if (TextUtils.isEmpty(currentSn)&&TextUtils.isEmpty(currentUid)) return;
        if (remoteCallback != null) {
            remoteCallback.setExpireUid(currentUid);
        }

        mHostInEngine.removeRemoteVideo(currentSn, currentUid);
        isPulling = false;
    }

    @Override
    public boolean hasAvailableFrame() {
        return remoteCallback!=null?remoteCallback.hasAvailableFrame():false;
    }

    /**
     * Holds the buffer last handed out so that recycleBufferAvailable can return it. Each non-null
     * getBufferAvailable needs a recycle before the next get, or the earlier buffer is overwritten
     * here and never returned.
     */
    private UnityRenderCallback.PixelBuffer pBuf;
    @Override
    public byte[] getBufferAvailable() {
        if (remoteCallback!=null) {
            pBuf = remoteCallback.getConsumerPixelBuffer();
            if (pBuf != null) {
                if (!pBuf.buffer.hasArray()) {//direct buffer without an array (host JVM): copy it
                    byte[] data = new byte[pBuf.buffer.capacity()];
                    // duplicate().clear() copies from 0 to capacity without moving the shared
                    // buffer's position or limit. A buffer of capacity 8 yields 8 bytes whatever
                    // its current position.
                    pBuf.buffer.duplicate().clear().get(data);
                    return data;
                }
                // The caller gets the backing array itself, not a copy, so it must finish reading
                // before recycleBufferAvailable hands pBuf back.
                return pBuf.buffer.array();
            }else {
                return null;
            }
        }

        return null;
    }
    @Override
    public void recycleBufferAvailable() {
        if (remoteCallback!=null) {
            remoteCallback.returnProducerPixelBuffer(pBuf);
        }
    }

    /**
     * Affects audio and video together and does nothing before the engine exists.
     */
    private void muteLocalStream(boolean mute) {
        if (mHostInEngine != null) {
            mHostInEngine.muteLocalAudioStream(mute);//推音频流
            mHostInEngine.muteLocalVideoStream(mute);//推视频流
        }
    }

    @Override
    public void closeSay() {
        muteLocalStream(true);
        if (isPreviewing) {
            isPushing = false;
            stopPreview();
        }
    }

    @Override
    public void startPreview() {
        XLog.debug("Kevin","startPreview=====================");
        if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU&& CodecConfig.getInstance().enableBeauty()) {
            if (mRecorderController != null && currentState == IUserEnter.State.JOINED) {
                mRecorderController.resumeCamera();
                mRecorderController.startCameraRecorder();
            }
        }else if (mWorker != null) {
            mWorker.preview(true);
        }
        if (localCallback != null) {
            localCallback.setPreview(true);
        }
        isPreviewing = true;
    }

    public static void startPreviewWithoutRoom() {
        // Static and free of room state: it works only on the GPU-beauty path with an existing
        // controller and does nothing otherwise.
        if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU&& CodecConfig.getInstance().enableBeauty()) {
            if (mRecorderController != null) {
                mRecorderController.resumeCamera();
                mRecorderController.startCameraRecorder();
            }
        }
    }

    public static void stopPreviewWithoutRoom() {
        if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU&&CodecConfig.getInstance().enableBeauty()) {
            if (mRecorderController != null) {
                mRecorderController.releaseCamera();
            }
        }
    }

    @Override
    public void stopPreview() {
        XLog.debug("Kevin","stopPreview=====================");
        // While pushing, the camera is kept on; stopPush, closeSay and leave clear isPushing
        // before calling this.
        if (isPushing) return;
        if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU&&CodecConfig.getInstance().enableBeauty()) {
            if (mRecorderController != null && currentState == IUserEnter.State.JOINED) {
                mRecorderController.releaseCamera();
            }
        }else if (mWorker != null) {
            mWorker.preview(false);
        }

        if (localCallback != null) {
            localCallback.setPreview(false);
        }
        isPreviewing = false;
    }


    @Override
    public void setRtcCallback(UnityRTCCallback rtcCallback) {
        this.rtcCallback = rtcCallback;
    }

    @Override
    public int getLocalWidth() {
        return localCallback!=null?localCallback.getWidth():0;
    }

    @Override
    public int getLocalHeight() {
        return localCallback!=null?localCallback.getHeight():0;
    }

    @Override
    public int getRemoteWidth() {
        return remoteCallback!=null?remoteCallback.getRemoteWidth():0;
    }

    @Override
    public int getRemoteHeight() {
        return remoteCallback!=null?remoteCallback.getRemoteHeight():0;
    }

    @Override
    public void muteAudioStream(boolean mute) {
        if (mHostInEngine != null) {
            mHostInEngine.muteLocalAudioStream(mute);//推音频流
        }
    }

    @Override
    public void pullAudioStream(String uid,String sn){
        // myUid must already be set by init, since equals is called on it. This uses the same
        // external-render call as pullRemoteVideo but does not save currentUid or currentSn, so
        // only stopPullAudioStream undoes it.
        if (!myUid.equals(uid)&&mWorker!=null&&mHostInEngine!=null) {
            remoteCallback = UnityRenderCallback.getInstance();
            mHostInEngine.setRemoteVideoExternalRender(uid, sn, remoteCallback);
        }
    }

    @Override
    public void stopPullAudioStream(String uid,String sn){
        if (!myUid.equals(uid)&&mHostInEngine != null) {
            mHostInEngine.removeRemoteVideo(sn, uid);
        }
    }

    @Override
    public void openFaceu(String faceuId, String path) {
        if (mRecorderController != null) {
            mRecorderController.openFaceu(faceuId, path);
        }
    }

    public static void openFaceuWithoutRoom(String faceuId, String path) {
        if (mRecorderController != null) {
            mRecorderController.openFaceu(faceuId, path);
        }
    }
    @Override
    public void stopFaceu() {
        if (mRecorderController != null) {
            mRecorderController.stopFaceu();
        }
    }

    public static void stopFaceuWithoutRoom() {
        if (mRecorderController != null) {
            mRecorderController.stopFaceu();
        }
    }

    @Override
    public int getOffScreenTexture(int width, int height){
        // initRecorderController only posts the creation, so unless that runnable has already run,
        // this call returns -1 and a later call gets the texture. It also returns -1 off the
        // GPU-beauty path or when there is no current activity.
        if (mRecorderController==null) initRecorderController();
        return mRecorderController!=null?mRecorderController.getOffScreenTexture(width, height):-1;
    }

    public static int getOffScreenTextureWithoutRoom(int width, int height){
        if (!isCreateRecordering){//skip while the controller is still being created
            // While a creation is pending, -1 is returned instead of posting a second one.
            if (mRecorderController==null) {
                initRecorderController();
            }
            if (mRecorderController!=null) {
                return mRecorderController.getOffScreenTexture(width, height);
            }
        }
        return -1;
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static int drawFrameWithoutRoom() {
        HostInRecorderController controller = mRecorderController;//leave's destroy clears it on the main thread
        if (controller != null) {
            controller.drawFrame();
        }
        return 0;
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int drawFrame() {
        HostInRecorderController controller = mRecorderController;//leave's destroy clears it on the main thread
        if (controller != null) {
            controller.drawFrame();
        }
        return 0;
    }

    @Override
    public int releaseOffScreenTexture(int textureId) {
        if (mRecorderController != null) {
            mRecorderController.releaseOffscreen();
        }
        return 0;
    }

    public static int releaseOffScreenTextureWithoutRoom(int textureId) {
        if (mRecorderController != null) {
            mRecorderController.releaseOffscreen();
        }
        return 0;
    }

    protected QHLiveCloudPrepareCallBack mPrepareCallBack = new QHLiveCloudPrepareCallBack() {
        @Override
        public void scheduleCallback(int errCode, String sn, String reason) {
            // On success the setup order matters. The controller creation is posted, the worker is
            // started and made ready before its engine is read, the engine is configured, and the
            // event handler is registered before scheduleSuccess, which may join at once.
            if (errCode == 0) {
                // Returning here also skips the log-file check below.
                if (currentState == IUserEnter.State.LEAVED) return;
                currentState = IUserEnter.State.CREATEED;
                if (!TextUtils.isEmpty(sn)) {
                    Logger.i("LiveCloudHostIn", "=====mRoomName:" + mRoomName);
                    initRecorderController();
                    initWorker();
                    //初始化engine
                    mHostInEngine = mWorker.getHostInEngine();
                    doConfigEngine(mCurrRole);
                    HostInCallback.getInstance().addCallBack(hostInCallBackEvent);
                    localCallback = new UnityLocalDataCallback();
                    if (!(HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU && CodecConfig.getInstance().enableBeauty())) {//美颜推流不要这个方法
                        mHostInEngine.setLocalVideoExternalRender(localCallback);
                    }
                    // Runs before scheduleSuccess so that remote rendering is ready before GuestIn
                    // joins.
                    UnityRenderCallback.setup();
                    scheduleSuccess(sn);
                } else {
                    scheduleFailed("sn is null");
                }
            } else {
                scheduleFailed("errCode is " + errCode);
            }

            //UEH 相关

            String uehPath = UEHConfig.getInstance().getUEHPath();
            // Runs on success and on failure. If a log file exists at the UEH path, its text goes
            // to rtcCallback.onErrorInfo and the file is deleted so it is reported only once.
            // rtcCallback is not null-checked here, so setRtcCallback must come before init.
            String uehLogString = FileUtil.file2String(uehPath);
            if (uehLogString != null) {
                rtcCallback.onErrorInfo(uehLogString);
                FileUtil.deleteFile(uehPath);
            } else {
                XLog.debug("Kevin", "UEH is NULL");
            }
        }
    };

    private HostInCallBackEvent hostInCallBackEvent = new HostInCallBackEvent() {
        @Override
        public void onJoinChannelSuccess(final String channel, String uid, int elapsed) {
            XLog.debug("Kevin","support onJoin "+CodecConfig.getInstance().supportRtcHardwareEncode());
            // Events that arrive after leave are ignored.
            if (currentState == IUserEnter.State.LEAVED) return;
            currentState = IUserEnter.State.JOINED;
            // The session starts with both streams muted; startPush unmutes them.
            muteLocalStream(true);
            LibTaskController.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the post, because leave may clear mWorker before the
                    // runnable runs.
                    if (mWorker != null) {
                        mWorker.getHostInEngine().setPreferHeadset(true);
                    }
                }
            });
            joinSuccess();
        }

        @Override
        public void onError(int err) {
            // Every engine error is reported as a join failure, with text like "err=3".
            joinFailed("err="+err);
        }

        @Override
        public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
            System.out.printf("ddddddd");
        }

        @Override
        public void onUserOffline(String uid, int reason) {
            XLog.debug("Kevin","onUserOffline uid:"+uid+" reason:"+reason);
            if (rtcCallback != null) {
                // Only the dropped reason is reported: a drop of the local uid becomes
                // onConnectionLost("error"), and any other uid goes to onUserOffline. Other
                // reasons are only logged.
                if (reason == QHLiveCloudHostInEngine.UserOfflineReason.USER_OFFLINE_DROPPED) {
                    if (myUid.equals(uid)) {
                        rtcCallback.onConnectionLost("error");
                    } else {
                        rtcCallback.onUserOffline(uid, reason);
                    }
                }
            }
        }

        @Override
        public void onUserJoined(String uid, int elapsed) {
            System.out.printf("ddddddd");
        }

        @Override
        public void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
            // If leave has already cleared mWorker, this does nothing.
            exitWorker();
        }

        @Override
        public void onConnectionLost() {
            if (rtcCallback != null) {
                rtcCallback.onConnectionLost("");
            }
        }
    };

    private LiveCloudConfig getConfig() {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid("live_game");
        config.setUid(myUid);
        config.setVer("v2.0");
        config.setBid("game");
        // The sid is the MD5 of the current milliseconds string followed by a random int string,
        // so each init gets a fresh session id, which Stats.userStart and userStop both use. ts is
        // in whole seconds.
        String sid = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        config.setSid(sid);
        config.setMid(DeviceIDUtils.getIMEI2(BasicConfig.getInstance().getContext()));
        config.setNet(NetUtil.getNetworkTypeName(BasicConfig.getInstance().getContext()));
        config.setSn("");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        config.setSign(mSign);
        config.setTs(ts);
        return config;
    }

    private static void initRecorderController() {
        // Acts only on the GPU-beauty path and only when there is a current activity. The flag is
        // set before posting and cleared inside the runnable after assignment, so
        // getOffScreenTextureWithoutRoom skips while a creation is pending.
        if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU && CodecConfig.getInstance().enableBeauty() && BasicConfig.getInstance().getCurActivity() != null) {
            isCreateRecordering = true;
            LibTaskController.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderController = HostInRecorderController.getInstance(BasicConfig.getInstance().getCurActivity());
                    isCreateRecordering = false;
                }
            });
        }
    }

    private void initWorker() {
        // An existing worker is reused. An unready one is started, and this call blocks until it
        // is ready, so getHostInEngine right afterwards returns its engine.
        if (mWorker == null) {
            mWorker = new WorkerThread(mUserVideoCapture);
        }

        mWorker.setUseExternalRender(mUseExternalRender);
        if (!mWorker.isReady()) {
            mWorker.start();
            mWorker.waitForReady();
        }

        // The final local keeps the posted runnable bound to this worker even if exitWorker clears
        // mWorker first. With no controller, off the GPU path, nothing is attached.
        final WorkerThread worker = mWorker;
        LibTaskController.post(new Runnable() {//after the controller posted by initRecorderController exists
            @Override
            public void run() {
                if (mRecorderController != null) {
                    mRecorderController.setVideoSourceListener(worker);
                }
            }
        });
    }

    private void doConfigEngine(int role) {
        // The position is always 6, and the bounds check also resets to 6, so VIDEO_PROFILES needs
        // at least seven entries or the lookup throws.
        int profilePosition = 6;
        if (profilePosition > HostInConstant.VIDEO_PROFILES.length - 1) {
            profilePosition = 6;
        }
        int vProfile = HostInConstant.VIDEO_PROFILES[profilePosition];
        if (mWorker != null) {
            mWorker.configEngine(role, vProfile);
        }
    }

    private void exitWorker() {
        // The field is nulled and the worker's events are detached before leaving and exiting, so
        // a second call, such as from onLeaveChannel, finds null and does nothing.
        WorkerThread worker = mWorker;
        if (worker != null) {
            mWorker = null;
            worker.setWorkerEvent(null);
            worker.leaveChannel(mRoomName);
            worker.exit();
        }
    }

    /**
     * Called with a non-empty sn after the engine is set up. scheduleFailed receives "sn is null"
     * or text like "errCode is 5".
     */
    protected abstract void scheduleSuccess(String sn);

    /**
     * Receives the "err=N" text built by onError.
     */
    protected abstract void joinFailed(String erro);

    protected abstract void joinSuccess();

    protected abstract void scheduleFailed(String errror);


    /**
     * 开始推流
     */
    @Override
    public void startPush(boolean showVideo) {
        // Preview starts only when video is shown and no preview is running. isPushing then makes
        // stopPreview do nothing until stopPush. Audio is always unmuted, and video stays muted
        // when showVideo is false; for example, startPush(false) sends audio only and leaves the
        // preview untouched.
        if (!isPreviewing && showVideo) {
            startPreview();
        }
        isPushing = true;
        if (mHostInEngine != null) {
            mHostInEngine.muteLocalAudioStream(false);
            mHostInEngine.muteLocalVideoStream(showVideo ? false : true);
        }
    }

    /**
     * 停止推流
     */
    @Override
    public void stopPush() {
        // isPushing is cleared before stopPreview, so the preview really stops.
        muteLocalStream(true);
        isPushing = false;
        if (isPreviewing) {
            stopPreview();
        }
    }


    @Override
    public int startDetectFace() {
        // Always returns 0. stopDetectFace returns the controller's result, or 0 when there is no
        // controller.
        if (mRecorderController != null) {
            mRecorderController.startDetectFace();
        }
        return 0;
    }

    @Override
    public int stopDetectFace() {
        return mRecorderController != null ? mRecorderController.stopDetectFace() : 0;
    }

}
