/*
 * Adapts the hostin engine interface onto an Agora RtcEngine: each call becomes an engine call,
 * and each engine callback becomes a QHLiveCloudEngineEventHandler call carrying string user ids.
 * agoraUid turns a string id into Agora's int uid, and hostinUid reverses it by looking first in
 * agoraUidMap, which joinChannel, onJoinChannelSuccess and setRemoteVideoExternalRender fill.
 * Joining, leaving, muting and remote render changes also report a stat event through
 * notifyHostinStat, and join and leave send feedback through mFeedBack. When external render is
 * chosen at construction, mVideoFrameObserver hands captured frames to mLocalRenderCallback and
 * remote frames to the callback stored in remoteRenderMap. After destroy, mRtcEngine is null and
 * engine calls return -601 or do nothing.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.tools.CloudControlPublisher;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IVideoFrameObserver;
import io.agora.rtc.RtcEngine;

/**
 * 声网（Agora）连麦引擎：hostin sdk 的 String uid 与声网的 int uid 互相转换（数字 uid 原样，其余取 hash）；
 * 本地视频由 QHLiveCloudVideoSourceForAgora 送入，远端视频经外部渲染回调交给应用
 */
public class QHLiveCloudUseAgora implements QHLiveCloudHostInEngine {

    /**
     * May be null. Every engine callback checks it before forwarding.
     */
    private QHLiveCloudEngineEventHandler eventCallBack;
    private RtcEngine mRtcEngine;
    /**
     * Fixed at construction. It decides whether the frame observer is registered and whether
     * setRemoteVideoExternalRender accepts callbacks.
     */
    private boolean mUseExternalRender = false;
    //hostin sdk 内部的用户id
    private String userID;
    //推流频道名
    private String mChannelName;
    /**
     * Stays "anchor" until a joinChannel call with a non-empty channel derives the role. It is
     * sent with every feedback call.
     */
    private String mActualRoleMode = "anchor";
    //是否已经加入channel成功
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);
    // 体验反馈第一次发送体验时间
    private long startFeedBackTime = System.currentTimeMillis();

    //声网 uid 对应的 hostin 用户id
    private Map<Integer, String> agoraUidMap = new ConcurrentHashMap<>();
    //声网 uid 对应的外部渲染回调
    private Map<Integer, QHExternalRenderCallback> remoteRenderMap = new ConcurrentHashMap<>();
    /**
     * Volatile, so a callback set by setLocalVideoExternalRender or cleared by destroy becomes
     * visible to the frame observer without locking.
     */
    private volatile QHLocalVideoRenderCallback mLocalRenderCallback;

    /**
     * Read once, when the object is built, so notifyHostinStat and mFeedBack keep the sid from
     * that moment.
     */
    private LiveCloudConfig liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
    private QHLCNotifyStat notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
    /**
     * destroy sets this to null, which is why every feedback call checks it first.
     */
    QHLCHostInFeedback mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid());

    public QHLiveCloudUseAgora(Context context, String appId, boolean bUseExternalRender, QHLiveCloudEngineEventHandler handler) {
        this.eventCallBack = handler;
        this.mUseExternalRender = bUseExternalRender;
        //调控配置：是否需要使用LiveCloud合流
        CloudControlPublisher controlPublisher = new CloudControlPublisher();
        // Fills controlPublisher. A combined task value of 1 turns on combined-stream reporting in
        // feedback.
        Stats.getCloudControlPublisher(controlPublisher);
        mFeedBack.setUseLiveCloudCombineStream(controlPublisher.getCombinedTask() == 1);

        // mRtcEventHandler and mVideoFrameObserver are field initializers. Java runs these before
        // the constructor body even though they are written below it, so the engine and the
        // observer registration receive non-null objects here.
        mRtcEngine = RtcEngine.create(context, appId, mRtcEventHandler);
        // Without external render the observer is never registered, so neither of its methods is
        // called.
        if (mUseExternalRender) {
            mRtcEngine.registerVideoFrameObserver(mVideoFrameObserver);
        }
    }

    /**
     * 声网回调
     */
    private IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Records the uid the engine joined with against userID, so hostinUid returns the caller's
        // string id. It also restarts the clock that onLeaveChannel subtracts from for totalTime.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            mJoinChannelSuc.set(true);
            if (userID != null) {
                agoraUidMap.put(uid, userID);
            }
            startFeedBackTime = System.currentTimeMillis();
            if (eventCallBack != null) {
                eventCallBack.onJoinChannelSuccess(channel, userID, elapsed);
            }
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + userID + ", agora uid: " + uid + ",channel:" + channel);
            }
            HashMap<String, Object> hashMapDot = new HashMap<>();
            hashMapDot.put("channel", mChannelName);
            hashMapDot.put("uid", userID);
            hashMapDot.put("elapsed", elapsed);//毫秒
            hashMapDot.put("rejoin", false);
            // Reports under code 302 with result 0. onError reports under the same code with the
            // error as the result and elapsed -1.
            notifyHostinStat.notifyStat(302, 0, hashMapDot);
            //直播开始反馈
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0);
                mFeedBack.sendCombineStreamFeedback(null, null, true, false, 0);
            }
        }

        // Every engine error is forwarded as ErrorType.JOIN_ERR, whatever stage it came from.
        @Override
        public void onError(int err) {
            //加入失败
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, agora error: " + err + ",channel:" + mChannelName);
            HashMap<String, Object> hashMapDot = new HashMap<>();
            hashMapDot.put("channel", mChannelName);
            hashMapDot.put("uid", userID);
            hashMapDot.put("elapsed", -1);
            hashMapDot.put("rejoin", false);
            notifyHostinStat.notifyStat(302, err, hashMapDot);
            if (eventCallBack != null) {
                eventCallBack.onError(ErrorType.JOIN_ERR, err);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            mJoinChannelSuc.set(false);
            //直播结束反馈
            HashMap<String, Object> hashFeedbackDot = new HashMap<>();
            // Milliseconds since the last join success, or since construction if no join ever
            // succeeded.
            hashFeedbackDot.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), true, 0);
                mFeedBack.sendCombineStreamFeedback(null, null, false, true, 0);
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("totalDuration", stats.totalDuration);
            hashMap.put("txBytes", stats.txBytes);
            hashMap.put("rxBytes", stats.rxBytes);
            hashMap.put("users", stats.users);
            notifyHostinStat.notifyStat(305, 0, hashMap);
            if (eventCallBack != null) {
                // Only duration, byte counts and user count come from Agora's stats. Every other
                // field is filled with -1.
                eventCallBack.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(stats.totalDuration, stats.txBytes, stats.rxBytes,
                        -1, -1, -1, -1, -1, -1, stats.users, -1.0, -1.0, -1, -1));
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            if (eventCallBack != null) {
                eventCallBack.onUserJoined(hostinUid(uid), elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn: callback onUserOffline, uid:" + hostinUid(uid) + ", reason:" + reason);
            }
            if (eventCallBack != null) {
                eventCallBack.onUserOffline(hostinUid(uid), reason);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", hostinUid(uid));
            hashMap.put("width", width);
            hashMap.put("height", height);
            hashMap.put("elapsed", elapsed);
            notifyHostinStat.notifyStat(311, 0, hashMap);
            if (eventCallBack != null) {
                eventCallBack.onFirstRemoteVideoDecoded(hostinUid(uid), width, height, elapsed);
            }
        }
    };

    /**
     * 外部渲染：本地帧交给本地渲染回调，远端帧（RGBA）拷入对应用户的外部渲染回调
     */
    private IVideoFrameObserver mVideoFrameObserver = new IVideoFrameObserver() {
        @Override
        public boolean onCaptureVideoFrame(VideoFrame frame) {
            // Reads the volatile field once, so the null check and the call use the same callback
            // even if it is replaced in between.
            QHLocalVideoRenderCallback localCallback = mLocalRenderCallback;
            if (localCallback != null) {
                localCallback.onFrameAvailable(frame.buffer, frame.width, frame.height);
            }
            // True only when a local callback actually received the frame.
            return localCallback != null;
        }

        @Override
        public boolean onRenderVideoFrame(int uid, VideoFrame frame) {
            // Only users registered through setRemoteVideoExternalRender have a callback. Frames
            // for any other uid return false.
            QHExternalRenderCallback renderCallback = remoteRenderMap.get(uid);
            if (renderCallback == null) {
                return false;
            }
            // A negative index or a null buffer means no free buffer, so the frame is dropped and
            // false is returned.
            int index = renderCallback.dequeueInputBuffer(frame.width, frame.height, frame.stride);
            ByteBuffer buffer = index < 0 ? null : renderCallback.getInputBuffer(index);
            if (buffer == null) {
                return false;
            }
            buffer.clear();
            // Copies at most the buffer's capacity. For example, a 921600-byte frame into an
            // 800000-byte buffer copies 800000 bytes and leaves out the rest.
            buffer.put(frame.buffer, 0, Math.min(frame.buffer.length, buffer.capacity()));
            // flip sets the limit to the number of bytes copied and the position to 0, so the
            // consumer reads from the start.
            buffer.flip();
            // Queued with the hostin string id rather than the Agora int uid.
            renderCallback.queueInputBuffer(index, hostinUid(uid), frame.width, frame.height, frame.stride);
            return true;
        }
    };

    //hostin 用户id转声网 uid：32位无符号数字原样，其余取hash
    private static int agoraUid(String uid) {
        // A null or empty id gives uid 0.
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        try {
            // Decimal ids from 0 to 4294967295 keep their bits. "12345" gives 12345, and
            // "4294967295" gives -1, which hostinUid turns back into "4294967295".
            long value = Long.parseLong(uid);
            if (value >= 0 && value <= 0xffffffffL) {
                return (int) value;
            }
        } catch (NumberFormatException e) {
            // 非数字uid
        }
        // Negative, too large or non-numeric ids use String.hashCode with the sign bit cleared, so
        // "abc" gives 96354. Such ids only come back as strings through agoraUidMap. If two ids
        // give the same int, the one stored last is returned.
        return uid.hashCode() & 0x7fffffff;
    }

    //声网 uid 转 hostin 用户id
    private String hostinUid(int uid) {
        // Uses the map first. Otherwise it reads the int as unsigned decimal, so -1 gives
        // "4294967295".
        String strUid = agoraUidMap.get(uid);
        return strUid != null ? strUid : Long.toString(uid & 0xffffffffL);
    }

    @Override
    public int joinChannel(String channelName, String optionalInfo, String optionalUid, int streamMode) {
        this.mChannelName = channelName;
        this.userID = optionalUid;
        int uid = agoraUid(optionalUid);
        // Stores the mapping before joining, so callbacks from the join already translate. A null
        // id maps to uid 0 and is not stored.
        if (optionalUid != null) {
            agoraUidMap.put(uid, optionalUid);
        }
        //解析出角色
        if (!TextUtils.isEmpty(channelName)) {
            // The role is "anchor" when the channel equals this device's SN, and "guest"
            // otherwise. An empty channel keeps the previous role.
            mActualRoleMode = channelName.equals(QHLiveCloudConfig.getInstance().getSN()) ? "anchor" : "guest";
        }
        // Joins with a null token. Without an engine it returns -601, but the join stat is still
        // reported with that result.
        int ret = mRtcEngine == null ? -601 : mRtcEngine.joinChannel(null, channelName, optionalInfo, uid);

        //入房通知
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("optionalInfo", "null");
        hashMap.put("uid", optionalUid);
        hashMap.put("result", ret);
        hashMap.put("rtmpAddress", QHLiveCloudConfig.getInstance().getMainAddr());
        hashMap.put("sn", QHLiveCloudConfig.getInstance().getSN());
        hashMap.put("rtcIsp", QHLiveCloudConfig.getInstance().getIsp());
        hashMap.put("appId", QHLiveCloudConfig.getInstance().getAppid());
        hashMap.put("hostinSdkVersion", RtcEngine.getSdkVersion());
        notifyHostinStat.notifyStat(301, 0, hashMap);

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + userID + ", agora uid: " + uid + ", channelName: " + channelName + "， result: " + ret);
        }
        return ret;
    }

    @Override
    public int joinChannel(String channelName, String optionalUid, int streamMode) {
        return joinChannel(channelName, null, optionalUid, streamMode);
    }

    @Override
    public int leaveChannel() {
        int ret = 0;
        // Cleared before calling the engine; onLeaveChannel clears it again when the engine
        // confirms.
        mJoinChannelSuc.set(false);
        if (mRtcEngine == null) {
            ret = -601;
        } else {
            ret = mRtcEngine.leaveChannel();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            // The 304 stat is sent only when an engine existed.
            notifyHostinStat.notifyStat(304, ret, hashMap);
        }
        return ret;
    }

    @Override
    public void destroy() {
        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUseAgora.destroy()..");
        }
        if (mRtcEngine != null) {
            // RtcEngine.destroy is static, so it is called on the class rather than on mRtcEngine.
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        // agoraUidMap is kept, while the render callbacks and feedback are dropped. Any later
        // feedback step is then skipped by the null checks.
        remoteRenderMap.clear();
        mLocalRenderCallback = null;
        mFeedBack = null;
    }

    @Override
    public int setChannelProfile(int profile) {
        return mRtcEngine == null ? -601 : mRtcEngine.setChannelProfile(profile);
    }

    /**
     * 声网只有主播与观众：连麦嘉宾（8）也是主播
     */
    @Override
    public int setClientRole(int role) {
        if (mRtcEngine == null) {
            return -601;
        }
        // Only CLIENT_ROLE_AUDIENCE becomes audience; any other value, including unknown ones,
        // becomes broadcaster.
        return mRtcEngine.setClientRole(role == QHLiveCloudConstant.CLIENT_ROLE_AUDIENCE ? RtcEngine.CLIENT_ROLE_AUDIENCE : RtcEngine.CLIENT_ROLE_BROADCASTER);
    }

    @Override
    public int enableVideo() {
        return mRtcEngine == null ? -601 : mRtcEngine.enableVideo();
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        return mRtcEngine == null ? -601 : mRtcEngine.setLogFile(filePath);
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return mRtcEngine == null ? -601 : mRtcEngine.enableDualStreamMode(enabled);
    }

    /**
     * 设置硬编配置
     */
    @Override
    public int useHardwareEncoder(boolean hdEncode) {
        if (mRtcEngine == null) {
            return -601;
        }
        // Hardware encoding is on only when both requested and supported by CodecConfig. The
        // engine then receives a string such as {"che.hardware_encoding":0}.
        hdEncode = CodecConfig.getInstance().supportRtcHardwareEncode() && hdEncode;
        return mRtcEngine.setParameters("{\"che.hardware_encoding\":" + (hdEncode ? 1 : 0) + "}");
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return mRtcEngine == null ? -601 : mRtcEngine.setVideoProfile(profile, swapWidthAndHeight);
    }

    @Override
    public void setPreferHeadset(boolean enabled) {
        if (mRtcEngine != null) {
            mRtcEngine.setPreferHeadset(enabled);
        }
    }

    @Override
    public int startPreview() {
        return mRtcEngine == null ? -601 : mRtcEngine.startPreview();
    }

    @Override
    public int stopPreview() {
        return mRtcEngine == null ? -601 : mRtcEngine.stopPreview();
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        return muteLocal(muted, "audio");
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return muteLocal(muted, "video");
    }

    //是否禁止发送本地音频/视频流
    private int muteLocal(boolean muted, String type) {
        if (mRtcEngine == null) {
            return -601;
        }
        // Any type other than "audio" goes to the video mute. Both kinds report under code 309
        // with the engine's result.
        int ret = type.equals("audio") ? mRtcEngine.muteLocalAudioStream(muted) : mRtcEngine.muteLocalVideoStream(muted);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", mChannelName);
        hashMap.put("uid", userID);
        hashMap.put("muted", muted);
        hashMap.put("type", type);
        notifyHostinStat.notifyStat(309, ret, hashMap);
        return ret;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback externalRenderCallback) {
        int ret = 0;
        // Checks run in this order, and the first failure's code is returned without storing
        // anything.
        if (!mUseExternalRender) {
            ret = ErrorCode.ERR_NO_USE_EXTERNAL_RENDER;
        } else if (externalRenderCallback == null) {
            ret = ErrorCode.ERR_NO_SET_EXTERNAL_RENDER_CALLBACK;
        } else if (mRtcEngine == null) {
            ret = -601;
        } else {
            int agoraUid = agoraUid(uid);
            // The id mapping and the callback are stored before unmuting, so the first remote
            // frame already finds its callback.
            agoraUidMap.put(agoraUid, uid);
            remoteRenderMap.put(agoraUid, externalRenderCallback);
            // Unmuting the remote video lets its frames reach onRenderVideoFrame. The engine's
            // result is both returned and reported.
            int result = mRtcEngine.muteRemoteVideoStream(agoraUid, false);
            ret = result;
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", uid);
            hashMap.put("renderMode", "ExternalRender");
            hashMap.put("streamId", streamId);
            notifyHostinStat.notifyStat(310, result, hashMap);
        }
        return ret;
    }

    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        if (mRtcEngine == null) {
            return -601;
        }
        int agoraUid = agoraUid(uid);
        // The callback is removed before muting, so frames still arriving return false. The
        // agoraUidMap entry stays, so hostinUid still returns the string id.
        remoteRenderMap.remove(agoraUid);
        int ret = mRtcEngine.muteRemoteVideoStream(agoraUid, true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", mChannelName);
        hashMap.put("uid", uid);
        hashMap.put("streamId", streamId);
        notifyHostinStat.notifyStat(312, ret, hashMap);
        return ret;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback localVideoRenderCallback) {
        // Always returns 0. The callback only receives frames if the frame observer was registered
        // at construction.
        mLocalRenderCallback = localVideoRenderCallback;
        return 0;
    }

    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        return -1;
    }

    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {
        return -1;
    }

    @Override
    public int setLocalRenderMode(int mode) {
        return 0;
    }

    @Override
    public int setRemoteRenderMode(String uid, int mode) {
        return 0;
    }

    @Override
    public int switchCamera() {
        return 0;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        return 0;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        return 0;
    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {

    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {

    }

    @Override
    public void monitorConnectionEvent(boolean enabled) {

    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return true;
    }

    @Override
    public int setSpeakerphoneVolume(int volume) {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return mRtcEngine == null ? -601 : mRtcEngine.setEncryptionMode(encryptionMode);
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return mRtcEngine == null ? -601 : mRtcEngine.setEncryptionSecret(secret);
    }

    @Override
    public int renewChannelKey(String channelKey) {
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int setMixStreamInfo(QHMixStreamConfig mixStreamConfig) {
        return 0;
    }

    @Override
    public int updateMixStreamConfig(QHMixStreamRegion[] mixStreamRegion) {
        return 0;
    }

    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback) {
        return 0;
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }
}
