/*
 * Wraps the Zego AV kit behind the QHLiveCloudHostInEngine interface, so callers can configure
 * video, log into a channel, publish a local stream, and play or remove remote streams.
 * joinChannel registers three Zego callbacks and starts a login. A successful login starts
 * publishing: a plain stream when combining is done by LiveCloud or no mix address is set,
 * otherwise a Zego mix stream. Zego events are turned into eventCallBack calls, QHLCNotifyStat
 * reports and QHLCHostInFeedback reports, throttled by timestamps kept in fields. Remote streams
 * are tracked by two maps: stream id to uid, and uid to Zego view slot. updateMixStreamConfig
 * works only after publishing has succeeded, and destroy drops the kit reference.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.QHVideoRecorder;
import com.qihoo.livecloud.tools.CloudControlPublisher;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Many interface methods here are no-ops that return 0 or null. Those that need the kit check
 * mZegoAVKit and return ERROR_ZEGOAVKIT_IS_NULL when it is missing, except joinChannel and
 * setAudioFrameCallback, which call it directly.
 */
public class QHLiveCloudUseZego implements QHLiveCloudHostInEngine {


    /**
     * Stays null when only the no-argument constructor is used; every use below checks for null
     * before calling it.
     */
    private QHLiveCloudEngineEventHandler eventCallBack;
    // Zego
    private ZegoAvConfig mZegoAvConfig;
    /**
     * Taken from the QHLiveCloudZegoMananger singleton after initSDK, and handed to
     * mSDKVideoRecorder when external render is on.
     */
    private QHLiveCloudVideoSourceForZego mVideoSource;
    /**
     * Shared kit instance owned by QHLiveCloudZegoMananger. It is null after destroy, or when the
     * no-argument constructor is used alone; startPublish fetches it again from the manager in
     * that case.
     */
    private ZegoAVKit mZegoAVKit = null;
    // 登陆（加入channel）开始时间
    private long startLoginTime = System.currentTimeMillis();

    // 最后一个心跳（1min）
    private long mLastHeartBeatTime = System.currentTimeMillis();
    // 开始推流时间
    private long startPublishTime = System.currentTimeMillis();
    //是否是前置摄像头
    private boolean frontCamera = true;
    //是否是扬声器
    private boolean enableSpeakerphone = true;
    //是否用sdk里的采集
    private boolean mUseVideoCapture = false;
    /**
     * When true, preview, local view setup and camera switching go through mSDKVideoRecorder
     * instead of the kit, and remote frames can be delivered through setRemoteVideoExternalRender.
     */
    private boolean mUseExternalRender = false;

    //hostin sdk 内部的用户id
    private String userID;
    //zego内部用户
    private ZegoUser zegoUser;
    //推流频道名
    private String mChannelName;
    /**
     * Receives raw audio from zegoAudioRecordCallback; setAudioFrameCallback switches kit audio
     * recording on or off to match whether this is null.
     */
    private QHHostinAudioFrameCallback mAudioFrameCallback;
    //上次码率
    private double lastPublishBitrate;
    //上次fps
    private double lastPublishFPS;
    //上次质量
    private int lastPublishQuality;
    //用户角色
    private int mCurrRoleMode;
    //是否已经加入channel成功
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);

    // 是否用LiveCloud 合流
    private boolean mUseLiveCloudCombineStream;
    /**
     * Set by joinChannel to "anchor" when the channel name equals the configured SN, otherwise
     * "guest"; passed as the role in every feedback report.
     */
    private String mActualRoleMode = "anchor";
    //合流配置
    private QHMixStreamConfig mMixStreamConfig;
    // 反馈间隔s
    private int mFeedBackStatusInterval = 0;
    // 体验反馈第一次发送体验时间
    private long startFeedBackTime = System.currentTimeMillis();
    // 体验反馈最后一次发送体验时间
    private long lastFeedBackTime = System.currentTimeMillis();
    //合流区域数组
    private QHMixStreamRegion[] mMixStreamRegions;

    //各远端流上次上报统计的时间
    private HashMap<String, Long> lastRemoteStatsMap = new HashMap<>();

    //用户id和 streamId一一对应
    private HashMap<String, String> userStreamIdMap = new HashMap<>();
    /**
     * Maps uid to the Zego remote view slot it occupies; caluViewIndex uses it to pick free slots.
     * The external render wrapper scans it in reverse to turn a channel index back into a uid. Its
     * companion userStreamIdMap is keyed by stream id, with the uid as value.
     */
    private ConcurrentHashMap<String, ZegoAVKitCommon.ZegoRemoteViewIndex> viewIndexMap = new ConcurrentHashMap<>();

    /**
     * Twenty remote view slots, in the order caluViewIndex tries them when looking for the first
     * one not held by any uid in viewIndexMap.
     */
    private ZegoAVKitCommon.ZegoRemoteViewIndex[] allViewIndex = new ZegoAVKitCommon.ZegoRemoteViewIndex[]{
            ZegoAVKitCommon.ZegoRemoteViewIndex.First, ZegoAVKitCommon.ZegoRemoteViewIndex.Second, ZegoAVKitCommon.ZegoRemoteViewIndex.Third,
            ZegoAVKitCommon.ZegoRemoteViewIndex.Fourth, ZegoAVKitCommon.ZegoRemoteViewIndex.Fifth, ZegoAVKitCommon.ZegoRemoteViewIndex.Sixth,
            ZegoAVKitCommon.ZegoRemoteViewIndex.Seventh, ZegoAVKitCommon.ZegoRemoteViewIndex.Eighth, ZegoAVKitCommon.ZegoRemoteViewIndex.Ninth,
            ZegoAVKitCommon.ZegoRemoteViewIndex.Tenth, ZegoAVKitCommon.ZegoRemoteViewIndex.Eleventh, ZegoAVKitCommon.ZegoRemoteViewIndex.Twelveth,
            ZegoAVKitCommon.ZegoRemoteViewIndex.Thirteenth, ZegoAVKitCommon.ZegoRemoteViewIndex.Fourteenth, ZegoAVKitCommon.ZegoRemoteViewIndex.Fifteenth,
            ZegoAVKitCommon.ZegoRemoteViewIndex.Sixteenth, ZegoAVKitCommon.ZegoRemoteViewIndex.Seventeenth, ZegoAVKitCommon.ZegoRemoteViewIndex.Eighteenth,
            ZegoAVKitCommon.ZegoRemoteViewIndex.Nineteenth, ZegoAVKitCommon.ZegoRemoteViewIndex.Twentieth
    };

    /**
     * Static, so it affects every instance: when true, destroy also uninitialises the shared
     * QHLiveCloudZegoMananger, and with it the kit that other instances may hold.
     */
    public static boolean OPEN_UNINIT = false;

    /**
     * Read once when the object is built, so the sid used by the stat and feedback helpers below
     * is the one configured at construction time.
     */
    private LiveCloudConfig liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
    /**
     * Sink for all numbered stat reports in this class; callers pass a code, a result and a map of
     * fields.
     */
    private QHLCNotifyStat notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
    /**
     * Feedback reporter; destroy sets it to null, so the callbacks copy it to a local before use.
     */
    QHLCHostInFeedback mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid());


    /**
     * Created only in the full constructor, and only when external render is requested; otherwise
     * it stays null and the recorder branches do nothing.
     */
    private QHVideoRecorder mSDKVideoRecorder;

    /**
     * Reads cloud-control settings but does not initialise the SDK, so the kit stays null until
     * startPublish fetches it from the manager.
     */
    public QHLiveCloudUseZego() {
        frontCamera = true;
        // Backdated by exactly 60 s so the first publish quality update passes the "> 60 s"
        // heartbeat check. For example, an update arriving 5 ms later sees 60005 ms elapsed and
        // sends a heartbeat at once.
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;
        //调控配置
        CloudControlPublisher controlPublisher = new CloudControlPublisher();
        // Fills controlPublisher with the current cloud-control values read below.
        Stats.getCloudControlPublisher(controlPublisher);
        //体验状态反馈周期,默认到10秒
        mFeedBackStatusInterval = controlPublisher.getStreamStatusInterval();
        //是否需要使用LiveCloud合流
        int combinedTask = controlPublisher.getCombinedTask();
        // Only the value 1 selects LiveCloud combining; any other value leaves mixing to Zego in
        // startPublish and updateMixStreamConfig.
        if (combinedTask == 1) {
            mUseLiveCloudCombineStream = true;
        } else {
            mUseLiveCloudCombineStream = false;
        }

        // Field initialisers run before this body, so mFeedBack is already built here and learns
        // the combine mode before any feedback is sent.
        if (mFeedBack != null) {
            mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
        }
        // A missing or non-positive interval falls back to 10 s. For example, 0 from control
        // config becomes 10, so periodic feedback fires after more than 10000 ms.
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * 构造方法
     */
    public QHLiveCloudUseZego(Context context, String appId, String key, boolean bUseVideoCapture, boolean bUseExternalRender, QHLiveCloudEngineEventHandler handler) {
        // Runs the no-argument constructor first, so the control-config fields are set before the
        // SDK is initialised.
        this();
        //设置回调
        this.eventCallBack = handler;
        //SDK初始化
        QHLiveCloudZegoMananger.getInstance().initSDK(context, appId, key, bUseVideoCapture, bUseExternalRender);
        // Fetched after initSDK, so the kit and video source reflect the capture and render flags
        // just passed in.
        mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
        mVideoSource = QHLiveCloudZegoMananger.getInstance().getVideoSource();
        this.mUseVideoCapture = bUseVideoCapture;
        this.mUseExternalRender = bUseExternalRender;
        // The recorder is bound to the same video source the manager created, so frames it
        // produces reach the kit through that source.
        if (mUseExternalRender) {
            mSDKVideoRecorder = new QHVideoRecorder(context);
            mSDKVideoRecorder.setVideoSource(mVideoSource);
        }
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    /**
     * 开始推流
     */
    private void startPublish() {
        // Called from onLoginChannel after a successful login. If destroy or the no-argument
        // constructor left the kit null, it is fetched again from the manager before publishing.
        if (mZegoAVKit == null) {
            mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
            if (Logger.LOG_ENABLE) {
                Logger.e("LiveCloudHostIn",
                        "LiveCloudHostIn, startPublish warning!! mZegoAVKit renew! mZegoAVKit: " + mZegoAVKit);
            }
        }
        if (mZegoAVKit != null) {
            mZegoAVKit.enableRateControl(true);
            // The stream id is the configured SN, the same value joinChannel compares with the
            // channel name to decide the anchor role.
            String publishStreamID = QHLiveCloudConfig.getInstance().getSN();
            String mixStreamAddr = null;
            int mixStreamVideoWidth = 0;
            int mixStreamVideoHeight = 0;
            // With no mix config, the address stays null and the sizes stay 0, which sends the
            // code down the plain startPublish path below.
            if (mMixStreamConfig != null) {
                mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                mixStreamVideoWidth = mMixStreamConfig.getCanvasWidth();
                mixStreamVideoHeight = mMixStreamConfig.getCanvasHeight();
            }

            // There are three outcomes: LiveCloud combining always publishes plainly, Zego mixing
            // with an address publishes a mix stream of the canvas size, and Zego mixing without
            // an address publishes plainly.
            if (mUseLiveCloudCombineStream) {//如果使用live cloud合流
                this.mZegoAVKit.startPublish(mChannelName, publishStreamID);
            } else {//使用zego合流
                if (!TextUtils.isEmpty(mixStreamAddr)) {
                    this.mZegoAVKit.setMixStreamOutputAudioConfig(1);
                    this.mZegoAVKit.startPublishMixStream(mChannelName, publishStreamID, mixStreamAddr, mixStreamVideoWidth, mixStreamVideoHeight, 2);
                } else {
                    this.mZegoAVKit.startPublish(mChannelName, publishStreamID);
                }
            }
            // Applied after each publish start, so the mic is re-enabled and the camera follows
            // frontCamera every time a login succeeds. A mute set earlier with
            // muteLocalAudioStream does not survive this.
            this.mZegoAVKit.enableTorch(false);
            this.mZegoAVKit.enableMic(true);
            //设置摄像头
            mZegoAVKit.setFrontCam(frontCamera);
            //硬解
            ZegoAVKit.requireHardwareDecoder(true);
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, startPublish failed!, ZegoAVKit is null!");
        }
    }

    /**
     * zego回调
     */
    private ZegoLiveCallback mZegoLiveCallback = new ZegoLiveCallback() {
        // Handles the result of the login started in joinChannel. Code 0 starts publishing, but
        // eventCallBack hears about success only later, from onPublishSucc. Any other code is
        // reported as a stat and as a JOIN_ERR error.
        @Override
        public void onLoginChannel(String liveChannel, int errCode) {
            if (errCode == 0) {
                if (Logger.LOG_ENABLE) {
                    Logger.d("LiveCloudHostIn", "LiveCloudHostIn, login success! liveChannel: " + liveChannel);
                }
                // login success
                startPublish();
            } else {
                // A failed login is reported under the same code 302 as a successful publish, with
                // elapsed set to -1 and the Zego error code as the result.
                HashMap<String, Object> hashMapDot = new HashMap<>();
                hashMapDot.put("channel", mChannelName);
                hashMapDot.put("uid", userID);
                hashMapDot.put("elapsed", -1);
                hashMapDot.put("rejoin", false);
                notifyHostinStat.notifyStat(302, errCode, hashMapDot);
                //登陆失败
                if (Logger.LOG_ENABLE) {
                    Logger.e("LiveCloudHostIn", "LiveCloudHostIn,login failed! errCode: " + errCode + ",channel:" + liveChannel);
                }
                if (eventCallBack != null) {
                    eventCallBack.onError(ErrorType.JOIN_ERR, errCode);
                }
            }
        }

        // Marks the channel as joined, which updateMixStreamConfig requires. It also resets the
        // feedback and publish clocks that the later quality and stop callbacks measure against.
        @Override
        public void onPublishSucc(String streamID, String liveChannel, HashMap<String, Object> hashMap) {
            mJoinChannelSuc.set(true);
            // 反馈首次开始时间
            startFeedBackTime = System.currentTimeMillis();
            startPublishTime = System.currentTimeMillis();
            // 耗时
            int elapsed = (int) (System.currentTimeMillis() - startLoginTime);
            if (eventCallBack != null) {
                eventCallBack.onJoinChannelSuccess(liveChannel, userID, elapsed);
            }
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + userID + ", streamID: " + streamID + ",channel:" + liveChannel);
            }
            HashMap<String, Object> hashMapDot = new HashMap<>();
            hashMapDot.put("channel", mChannelName);
            hashMapDot.put("uid", userID);
            hashMapDot.put("elapsed", elapsed);//毫秒
            hashMapDot.put("rejoin", false);
            notifyHostinStat.notifyStat(302, 0, hashMapDot);
            //直播开始反馈
            if (mFeedBack != null) {
                // Sends the start-of-live feedback with no extra fields and stop reason 0, then a
                // combine-stream report flagged as start.
                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0);
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, true, false, 0);
            }

            // Builds a log-only string from the Zego info map. String values are appended as-is
            // and other values are cast to String[] and bracketed; for example, entry a with
            // {"x","y"} gives "a:[x,y,],".
            StringBuffer sb = new StringBuffer();
            if (hashMap != null) {
                Set<String> set = hashMap.keySet();
                for (String key : set) {
                    Object value = hashMap.get(key);
                    sb.append(key + ":");
                    if (value instanceof String) {
                        sb.append(value);
                    } else {
                        sb.append("[");
                        String[] s = (String[]) value;
                        for (String v : s) {
                            sb.append(v + ",");
                        }
                        sb.append("]");
                    }
                    sb.append(",");
                }
            }

            //log
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onPublishSucc, streamID: " + streamID + ",channel:" + liveChannel + ", map: " + sb.toString());
            }


        }

        // Clears the joined flag, sends the end feedback, and then reports either a normal stop
        // (reCode 1) or an error stop to the stats and to eventCallBack.
        @Override
        public void onPublishStop(int reCode, String streamID, String liveChannel) {
            mJoinChannelSuc.set(false);
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onPublishStop, retCode:" + reCode + ",streamID:" + streamID + ",channel:" + liveChannel);
            }
            // Whole seconds since publishing started; for example, 125400 ms gives 125.
            long totalDuration = (System.currentTimeMillis() - startPublishTime) / 1000;
            int errCode = getErrorCode(reCode);
            //直播结束反馈
            HashMap<String, Object> hashFeedbackDot = new HashMap<>();
            // tt covers the time since the first feedback of this publish, and td the time since
            // the last periodic feedback sent from onPublishQulityUpdate.
            long tt = System.currentTimeMillis() - startFeedBackTime;
            long td = System.currentTimeMillis() - lastFeedBackTime;

            hashFeedbackDot.put("totalTime", tt);
            hashFeedbackDot.put("timeDuration", td);
            hashFeedbackDot.put("sendQuality", lastPublishQuality);
            hashFeedbackDot.put("sendBitrate", lastPublishBitrate);
            hashFeedbackDot.put("sendFps", lastPublishFPS);
            // getErrorCode leaves 1 unchanged, so a normal stop gives reason 0 and any other code
            // gives its mapped value.
            int stopReason = errCode == 1 ? 0 : errCode;

            QHLCHostInFeedback feedBack = mFeedBack; // destroy() on the worker thread may clear it meanwhile
            if (feedBack != null) {
                feedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), true, stopReason);
                feedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, true, stopReason);
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", liveChannel);
            // A normal stop sends the 305 summary with -1 for every figure not tracked here. An
            // error stop sends 306, with playError 0 marking the publish side, plus a 307 stream
            // error carrying the stream id.
            if (reCode == 1) {
                hashMap.put("totalDuration", totalDuration);
                hashMap.put("txBytes", -1);
                hashMap.put("rxBytes", -1);
                hashMap.put("txKBitRate", -1);
                hashMap.put("rxKBitRate", -1);
                hashMap.put("txAudioKBitRate", -1);
                hashMap.put("rxAudioKBitRate", -1);
                hashMap.put("txVideoKBitRate", -1);
                hashMap.put("rxVideoKBitRate", -1);
                hashMap.put("cpuTotalUsage", -1);
                hashMap.put("cpuAppUsage", -1);
                notifyHostinStat.notifyStat(305, 0, hashMap);
            } else {
                hashMap.put("playError", 0);
                notifyHostinStat.notifyStat(306, reCode, hashMap);
                HashMap<String, Object> streamErrorMap = new HashMap<>();
                streamErrorMap.put("channel", liveChannel);
                streamErrorMap.put("streamId", streamID);
                notifyHostinStat.notifyStat(307, reCode, streamErrorMap);
            }
            if (eventCallBack != null) {
                // The leave stats reuse the last bitrate, fps and quality stored by
                // onPublishQulityUpdate; every other field is -1.
                if (reCode == 1) {
                    eventCallBack.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats((int) totalDuration, -1, -1, (int) lastPublishBitrate, -1,
                            -1, -1, -1, -1, -1, -1.0, -1.0, (int) lastPublishFPS, lastPublishQuality));
                } else {
                    // getErrorCode returns unlisted codes unchanged, so an unmapped code such as
                    // 11 is reported to the handler as ERR_UNKNOWN_ERROR.
                    if (errCode == reCode) {
                        errCode = ErrorCode.ERR_UNKNOWN_ERROR;
                    }
                    eventCallBack.onConnectionLost(errCode);
                }
            }
        }

        // Reports the outcome of a Zego mix update as stat 314; streamInfo is only stringified
        // when logging is enabled.
        @Override
        public void onMixStreamConfigUpdate(int errCode, String mixStreamID, HashMap<String, Object> streamInfo) {
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onMixStreamConfigUpdate, errCode : " + errCode + ", mixStreamID:" + mixStreamID + ",streamInfo:" + streamInfo.toString());
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", userID);
            hashMap.put("mixstreamId", mixStreamID);
            notifyHostinStat.notifyStat(314, errCode, hashMap);
        }

        @Override
        public void onPlaySucc(String streamID, String liveChannel) {
            // 播放成功
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onPlaySucc, steamID:" + streamID + ",channel:" + liveChannel);
            }
        }

        // Handles a remote stream stopping. A non-normal stop (reCode not 1) is reported as stat
        // 306 with playError 1, marking the play side. The handler then gets onUserOffline with 0
        // for a normal stop and 1 otherwise.
        @Override
        public void onPlayStop(int reCode, String streamID, String liveChannel) {
            // 播放停止
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onPlayStop, reCode:" + reCode + ",steamID:" + streamID + ",channel:" + liveChannel);
            }
            if (reCode != 1) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("channel", liveChannel);
                hashMap.put("playError", 1);
                notifyHostinStat.notifyStat(306, reCode, hashMap);
            }

            if (eventCallBack != null) {
                String strUid = "";
                // userStreamIdMap is keyed by stream id. A stream never set up through
                // setupRemoteVideo or setRemoteVideoExternalRender yields an empty uid. Entries
                // are removed only by removeRemoteVideo.
                if (userStreamIdMap.containsKey(streamID)) {
                    strUid = userStreamIdMap.get(streamID);
                }

                int errCode = reCode == 1 ? 0 : 1;

                if (Logger.LOG_ENABLE) {
                    Logger.d("LiveCloudHostIn", "LiveCloudHostIn: callback onUserOffline, uid:" + strUid + ",steamID:" + streamID + ", errCode:" + errCode);
                }
                eventCallBack.onUserOffline(strUid, errCode);
            }
        }


        // A size change is reported to the handler as the first remote frame, with elapsed 0. The
        // uid is null when the stream id was never mapped.
        @Override
        public void onVideoSizeChanged(String streamID, int width, int height) {
            // 视频宽高发生变化
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onVideoSizeChanged, steamID" + streamID + ",w:" + width + ",h:" + height);
            }
            String strUid = userStreamIdMap.get(streamID);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", strUid);
            hashMap.put("width", width);
            hashMap.put("height", height);
            hashMap.put("elapsed", -1);//预留字段
            hashMap.put("streamId", streamID);
            notifyHostinStat.notifyStat(311, 0, hashMap);

            if (eventCallBack != null) {
                int elapsed = 0;
                eventCallBack.onFirstRemoteVideoFrame(strUid, width, height, elapsed);
            }
        }

        @Override
        public void onCaptureVideoSize(int width, int height) {

        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex zegoRemoteViewIndex) {

        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bitmap) {

        }

        // Every update is forwarded to the handler, but stat 313 is sent at most once per 60 s for
        // each stream, using lastRemoteStatsMap.
        @Override
        public void onPlayQualityUpdate(String streamID, int quality, double videoFPS, double videoBitrate) {
            // 播放质量实时返回，包括视频帧率、视频码率等
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onPlayQualityUpdate, streamID:" + streamID +
                        ",quality:" + quality + ",videoFPS:" + videoFPS + ",videoBitrate:" + videoBitrate);
            }
            String strUid = userStreamIdMap.get(streamID);
            if (eventCallBack != null) {
                eventCallBack.onRemoteVideoStats(new QHLiveCloudEngineEventHandler.RemoteVideoStats(strUid, -1, -1, -1,
                        (int) videoBitrate, (int) videoFPS, -1, quality));
            }
            // 为减少数据，每个流最多每 1min 上报一次
            long lastTime = System.currentTimeMillis() - 61 * 1000;
            if (lastRemoteStatsMap.containsKey(streamID)) {
                lastTime = lastRemoteStatsMap.get(streamID);
            }
            if ((System.currentTimeMillis() - lastTime) > (60 * 1000)) {
                lastRemoteStatsMap.put(streamID, System.currentTimeMillis());
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("channel", mChannelName);
                hashMap.put("uid", strUid);
                hashMap.put("delay", -1);
                hashMap.put("width", -1);
                hashMap.put("height", -1);
                hashMap.put("receivedBitrate", videoBitrate);
                hashMap.put("videoFPS", videoFPS);
                hashMap.put("rxStreamType", -1);
                hashMap.put("streamId", streamID);
                hashMap.put("rxQuality", quality);
                notifyHostinStat.notifyStat(313, 0, hashMap);
            }
        }

        // Stores the latest quality, fps and bitrate for onPublishStop, forwards them as RtcStats,
        // and drives both the one-minute heartbeat and the periodic feedback.
        @Override
        public void onPublishQulityUpdate(String streamID, int quality, double videoFPS, double videoBitrate) {
            // 推流质量
            lastPublishQuality = quality;
            lastPublishFPS = videoFPS;
            lastPublishBitrate = videoBitrate;
            // The millisecond difference is cast to int first and then divided by 1000; for
            // example, 125400 ms gives 125 s.
            int totalDuration = (int) (System.currentTimeMillis() - startPublishTime) / 1000;
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn:onPublishQulityUpdate," +
                        "streamID:" + streamID + ",quality:" + quality
                        + ",videoFPS:" + videoFPS + ",videoBitrate:" + videoBitrate);
            }

            if (eventCallBack != null) {
                int unknown = -1;
                eventCallBack.onRtcStats(new QHLiveCloudEngineEventHandler.RtcStats(totalDuration, unknown, unknown, (int) videoBitrate,
                        unknown, unknown, unknown, unknown, unknown, unknown, -1.0, -1.0, (int) videoFPS, quality));
            }

            // Stat 303 acts as a heartbeat at most once per minute, with the current send figures
            // and -1 for everything not tracked.
            if ((System.currentTimeMillis() - mLastHeartBeatTime) > (60 * 1000)) {
                mLastHeartBeatTime = System.currentTimeMillis();
                HashMap<String, Object> hashMapDot = new HashMap<>();
                hashMapDot.put("channel", mChannelName);
                hashMapDot.put("totalDuration", totalDuration);
                hashMapDot.put("txBytes", -1);
                hashMapDot.put("rxBytes", -1);
                hashMapDot.put("txKBitRate", -1);
                hashMapDot.put("rxKBitRate", -1);
                hashMapDot.put("txAudioKBitRate", -1);
                hashMapDot.put("rxAudioKBitRate", -1);
                hashMapDot.put("txVideoKBitRate", -1);
                hashMapDot.put("rxVideoKBitRate", -1);
                hashMapDot.put("cpuTotalUsage", -1);
                hashMapDot.put("cpuAppUsage", -1);
                hashMapDot.put("sentBitrate", videoBitrate);
                hashMapDot.put("sentFrameRate", videoFPS);
                hashMapDot.put("txQuality", quality);
                hashMapDot.put("rxQuality", -1);
                hashMapDot.put("streamId", streamID);
                notifyHostinStat.notifyStat(303, 0, hashMapDot);
            }

            // Periodic feedback fires when more than mFeedBackStatusInterval seconds have passed
            // since lastFeedBackTime; with the default interval of 10, a gap of 10001 ms triggers
            // it.
            long fbTime = System.currentTimeMillis() - lastFeedBackTime;
            if (fbTime > (mFeedBackStatusInterval * 1000)) {
                //连线反馈
                QHLCHostInFeedback feedBack = mFeedBack; // destroy() on the worker thread may clear it meanwhile
                if (feedBack != null) {
                    feedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
                }

                // Reset before the payload is built; fbTime already holds the gap and is still
                // reported as timeDuration.
                lastFeedBackTime = System.currentTimeMillis();
                //直播中定时反馈
                HashMap<String, Object> hashFeedbackDot = new HashMap<>();
                JSONObject json = new JSONObject();
                String mixStreamAddr = null;
                int mixStreamVideoWidth = 0;
                int mixStreamVideoHeight = 0;
                try {
                    if (mMixStreamConfig != null) {
                        mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                        mixStreamVideoWidth = mMixStreamConfig.getCanvasWidth();
                        mixStreamVideoHeight = mMixStreamConfig.getCanvasHeight();
                    }

                    // rtc_ctx gets mode 3 plus the mix target and canvas size when a mix address
                    // is configured, and only mode 1 otherwise.
                    if (!TextUtils.isEmpty(mixStreamAddr)) {
                        json.put("mode", 3);
                        json.put("mix_dst", mixStreamAddr);
                        json.put("out_width", mixStreamVideoWidth);
                        json.put("out_height", mixStreamVideoHeight);
                    } else {
                        json.put("mode", 1);
                    }
                } catch (Exception e) {
                    // If a put throws, the JSON keeps the fields added so far and the feedback is
                    // still sent.
                    e.printStackTrace();
                }

                hashFeedbackDot.put("sendQuality", quality);
                hashFeedbackDot.put("sendBitrate", videoBitrate);
                hashFeedbackDot.put("sendFps", videoFPS);
                long tt = System.currentTimeMillis() - startFeedBackTime;
                hashFeedbackDot.put("totalTime", tt);
                hashFeedbackDot.put("timeDuration", fbTime);

                String rtc_ctx = json.toString();
                hashFeedbackDot.put("rtc_ctx", rtc_ctx);
                if (feedBack != null) {
                    feedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0);
                }
            }
        }

        @Override
        public AuxData onAuxCallback(int i) {
            return null;
        }
    };


    private ZegoAudioRecordCallback zegoAudioRecordCallback = new ZegoAudioRecordCallback() {
        // Passes each recorded audio buffer straight to the registered callback. Frames arriving
        // while no callback is set are dropped.
        @Override
        public void onAudioRecordCallback(byte[] audioData, int sampleRate, int numOfChannels,
                                          int bitDepth) {
            if (mAudioFrameCallback != null) {
                mAudioFrameCallback.onAudioFrame(audioData, sampleRate, numOfChannels, bitDepth);
            }
        }
    };

    private ZegoLiveEventCallback zegoLiveEventCallback = new ZegoLiveEventCallback() {
        // Each Zego live event is reported under code 302 with rejoin true and the event number;
        // the detail map passed in is not forwarded.
        @Override
        public void onLiveEvent(int event, HashMap<String, String> hashMap) {
            HashMap<String, Object> hashMapDot = new HashMap<>();
            hashMapDot.put("channel", mChannelName);
            hashMapDot.put("uid", userID);
            hashMapDot.put("elapsed", -1);
            hashMapDot.put("rejoin", true);
            hashMapDot.put("event", event);
            notifyHostinStat.notifyStat(302, 0, hashMapDot);
        }
    };


    /**
     * 创建zego 内部使用的userName
     *
     * @param uid
     * @return
     */
    private String createUserName(String uid) {
        // Zego user names are the uid with a "zego" prefix; a null uid gives "zegonull".
        return "zego" + uid;
    }

    /**
     * 设置合流配置
     *
     * @param mixStreamConfig
     * @return
     */
    @Override
    public int setMixStreamInfo(QHMixStreamConfig mixStreamConfig) {
        // The config is only stored here. startPublish reads it when login succeeds, so it must be
        // set before then to choose mix publishing; the feedback reports also read it.
        mMixStreamConfig = mixStreamConfig;

        return 0;
    }

    //join channel
    @Override
    public int joinChannel(String channelName, String optionalInfo, String optionalUid, int streamMode) {
        // Stores channel and uid for every later stat, updates or creates the Zego user, and
        // starts the login timer. It then registers callbacks, logs in, derives the role and
        // reports stat 301.
        this.mChannelName = channelName;
        this.userID = optionalUid;
        //创建user
        String userName = createUserName(userID);
        // The same ZegoUser object is reused across joins and setupLocalVideo calls, with its id
        // and name overwritten.
        if (zegoUser == null) {
            zegoUser = new ZegoUser(userID, userName);
        } else {
            zegoUser.setUserId(userID);
            zegoUser.setUserName(createUserName(userID));
        }
        startLoginTime = System.currentTimeMillis();

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, userID: " + userID + ", userName: " + userName + ",channelName: " + channelName);
        }
        // The callbacks are registered before loginChannel, so the login result reaches
        // onLoginChannel.
        mZegoAVKit.setZegoLiveCallback(mZegoLiveCallback);
        mZegoAVKit.setZegoAudioRecordCallback(zegoAudioRecordCallback);
        mZegoAVKit.setZegoLiveEventCallback(zegoLiveEventCallback);
        //根据channelName 登录频道
        boolean loginResult = mZegoAVKit.loginChannel(zegoUser, channelName);

        //解析出角色
        if (!TextUtils.isEmpty(channelName)) {
            // The role is derived from the channel name only; an empty or null channel name keeps
            // the previous role.
            if (channelName.equals(QHLiveCloudConfig.getInstance().getSN())) {
                mActualRoleMode = "anchor";
            } else {
                mActualRoleMode = "guest";
            }
        }

        //入房通知
        String rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr();
        String sn = QHLiveCloudConfig.getInstance().getSN();
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        // Stat 301 reports whether the login request was accepted, together with config addresses,
        // the SN and the kit version.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("optionalInfo", "null");
        hashMap.put("uid", optionalUid);
        hashMap.put("result", loginResult ? 0 : -1);
        hashMap.put("rtmpAddress", rtmpAddr);
        hashMap.put("sn", sn);
        hashMap.put("rtcIsp", isp);
        hashMap.put("appId", appId);
        hashMap.put("hostinSdkVersion", mZegoAVKit.version());
        notifyHostinStat.notifyStat(301, 0, hashMap);

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + userID + ", channelName: " + channelName + "， loginResult: " + loginResult);
        }
        // This reflects only the immediate loginChannel return; the real login outcome arrives
        // later in onLoginChannel.
        return loginResult ? 0 : -1;
    }

    @Override
    public int joinChannel(String channelName, String optionalUid, int streamMode) {
        // Delegates to the full overload with no optional info.
        return joinChannel(channelName, null, optionalUid, streamMode);
    }

    @Override
    public int leaveChannel() {
        int ret = 0;
        mJoinChannelSuc.set(false);
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            //停止推流
            mZegoAVKit.updateMixStreamConfig(null);
            // The mix config was just cleared with null before publishing stops, and logout
            // follows. Both calls run before their results are combined.
            boolean stopPublishResult = mZegoAVKit.stopPublish();
            //logout
            boolean logoutResult = mZegoAVKit.logoutChannel();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            notifyHostinStat.notifyStat(304, logoutResult ? 0 : -1, hashMap);

            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn, do leaveChannel()...");
            }
            // The non-short-circuit & combines two already computed results; if either is false,
            // the method returns -1.
            if (!(stopPublishResult & logoutResult)) {
                ret = -1;
            }
        }
        return ret;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int disableVideo() {
        return 0;
    }


    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    /**
     * In external-render mode the recorder shows the preview and the method returns 0, even when
     * no recorder exists; otherwise it returns the kit's result as 0 or -1.
     */
    @Override
    public int startPreview() {
        int ret = 0;
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.preview();
            }
        } else {
            if (mZegoAVKit == null) {
                ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
            } else {
                boolean result = mZegoAVKit.startPreview();
                if (!result) {
                    ret = -1;
                }
            }
        }

        return ret;
    }

    /**
     * In external-render mode the recorder is destroyed but its reference is kept; in kit mode the
     * preview stops and the local view is detached.
     */
    @Override
    public int stopPreview() {

        int ret = 0;
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.destroy();
            }
        } else {
            if (mZegoAVKit == null) {
                ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
            } else {
                boolean result = mZegoAVKit.stopPreview();
                // Detaches the view even when stopPreview reports failure.
                mZegoAVKit.setLocalView(null);
                if (!result) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }

    @Override
    public void monitorConnectionEvent(boolean enabled) {

    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    /**
     * Returns -1 straight away when SDK capture is used. With external render, the view goes to
     * the recorder's GL surface. Otherwise the uid becomes the current user, the view is attached
     * to the kit and the mode is applied.
     */
    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        int ret = -1;
        if (mUseVideoCapture) {
            return ret;
        } else {
            if (mUseExternalRender) {
                if (mSDKVideoRecorder != null) {
                    mSDKVideoRecorder.initGLSurfaceView(view);
                    ret = 0;
                }
            } else {
                if (mZegoAVKit == null) {
                    ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
                } else {
                    if (Logger.LOG_ENABLE) {
                        Logger.d("LiveCloudHostIn", "LiveCloudHostIn, setupLocalVideo, renderMode: " + renderMode + ",uid: " + uid);
                    }
                    // Overwrites userID and the Zego user, so a later joinChannel with another uid
                    // replaces them again.
                    userID = uid;
                    if (zegoUser == null) {
                        zegoUser = new ZegoUser(userID, createUserName(userID));
                    } else {
                        zegoUser.setUserId(userID);
                        zegoUser.setUserName(createUserName(userID));
                    }
                    //渲染view
                    mZegoAVKit.setLocalView(view);
                    //渲染模式
                    ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(renderMode);
                    boolean result = mZegoAVKit.setLocalViewMode(viewMode);

                    if (result) {
                        ret = 0;
                    } else {
                        ret = -1;
                        Logger.w("LiveCloudHostIn", "LiveCloudHostIn," +
                                "setupLocalVideo failed! mZegoAVKit.setLocalViewMode fail!");
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Checks the render mode, the callback and then the kit. It installs a wrapper that routes
     * Zego frames to the caller by uid, reserves a view slot for the uid and starts playing the
     * stream. The return value covers only these checks; the play result goes only into stat 310.
     */
    @Override
    public int setRemoteVideoExternalRender(final String uid, String streamId, final QHExternalRenderCallback externalRenderCallback) {
        int ret = 0;
        if (!mUseExternalRender) {
            ret = ErrorCode.ERR_NO_USE_EXTERNAL_RENDER;
        } else if (externalRenderCallback == null) {
            ret = ErrorCode.ERR_NO_SET_EXTERNAL_RENDER_CALLBACK;
        } else {
            if (mZegoAVKit == null) {
                ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
            } else {
                // The slot is chosen before the wrapper is installed and is stored in viewIndexMap
                // below, so frames can be matched to this uid.
                ZegoAVKitCommon.ZegoRemoteViewIndex index = caluViewIndex(uid);
                // Each call installs a new wrapper, and every wrapper looks up uids in
                // viewIndexMap, so frames for all mapped uids go to the callback given in the
                // latest call.
                mZegoAVKit.setZegoExternalRenderCallback(new ZegoExternalRenderCallback() {
                    @Override
                    public int dequeueInputBuffer(int width, int height, int stride) {
                        return externalRenderCallback.dequeueInputBuffer(width, height, stride);
                    }

                    @Override
                    public ByteBuffer getInputBuffer(int bufferIndex) {
                        return externalRenderCallback.getInputBuffer(bufferIndex);
                    }

                    @Override
                    public void queueInputBuffer(int bufferIndex, int nChannelIdx, int width, int height, int stride) {
                        // 根据通道号找到对应的uid
                        String uidTmp = null;
                        // Finds the uid whose slot code equals the frame's channel index. Frames
                        // from a channel with no mapped uid are not passed on.
                        Set<Map.Entry<String, ZegoAVKitCommon.ZegoRemoteViewIndex>> entrySet = viewIndexMap.entrySet();
                        for (Map.Entry<String, ZegoAVKitCommon.ZegoRemoteViewIndex> e : entrySet) {
                            String key = e.getKey();
                            ZegoAVKitCommon.ZegoRemoteViewIndex value = e.getValue();
                            if (value.code == nChannelIdx) {
                                uidTmp = key;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(uidTmp)) {
                            externalRenderCallback.queueInputBuffer(bufferIndex, uidTmp, width, height, stride);
                        }
                    }
                });

                // A uid keeps the slot it already had; only a new uid is added.
                if (!viewIndexMap.containsKey(uid)) {
                    viewIndexMap.put(uid, index);
                }

                boolean result = mZegoAVKit.startPlayStream(streamId, index);
                userStreamIdMap.put(streamId, uid);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("channel", mChannelName);
                hashMap.put("uid", uid);
                hashMap.put("renderMode", "ExternalRender");
                hashMap.put("streamId", streamId);
                notifyHostinStat.notifyStat(310, result ? 0 : -1, hashMap);

            }
        }
        return ret;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback localVideoRenderCallback) {
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.setLocalVideoCallback(localVideoRenderCallback);
        }

        return 0;
    }

    /**
     * Picks or reuses a view slot for the uid, sets the view mode and then the view on that slot,
     * records the slot and the stream-to-uid link, and starts playing. Returns 0 only when both
     * setRemoteView and startPlayStream succeed.
     */
    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {
        int ret = 0;
        if (mZegoAVKit == null) {
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo failed, ZegoAVKit is null! " +
                        " uid: " + uid + ", streamId: " + streamId);
            }
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            ZegoAVKitCommon.ZegoRemoteViewIndex index = caluViewIndex(uid);
            ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(renderMode);
            //先setViewMode，再setRemoteView
            mZegoAVKit.setRemoteViewMode(index, viewMode);
            boolean result = mZegoAVKit.setRemoteView(index, view);
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo, " +
                        " uid: " + uid + ", streamId: " + streamId + ", result : " + result);
            }
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, index);
            }

            boolean playResult = mZegoAVKit.startPlayStream(streamId, index);
            userStreamIdMap.put(streamId, uid);

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", uid);
            hashMap.put("renderMode", renderMode);
            hashMap.put("streamId", streamId);
            notifyHostinStat.notifyStat(310, result && playResult ? 0 : -1, hashMap);
            if (result && playResult) {
                ret = 0;
            } else {
                ret = -1;
            }
        }
        return ret;
    }

    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        // Stops the stream, frees the uid's view slot so caluViewIndex can hand it out again, and
        // drops the stream-to-uid link. Exceptions are caught, so the stat and result use the stop
        // result obtained before any throw.
        int ret = 0;
        if (mZegoAVKit == null) {
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo failed, ZegoAVkit is null, uid: " + uid + ", streamId: " + streamId);
            }
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            boolean result = true;
            try {
                result = mZegoAVKit.stopPlayStream(streamId);
                if (viewIndexMap.containsKey(uid)) {
                    ZegoAVKitCommon.ZegoRemoteViewIndex index = viewIndexMap.get(uid);
                    mZegoAVKit.setRemoteView(index, null);
                    viewIndexMap.remove(uid);
                }
                if (userStreamIdMap.containsKey(streamId)) {
                    userStreamIdMap.remove(streamId);
                }
                if (Logger.LOG_ENABLE) {
                    Logger.d("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo, uid: " + uid + ", streamId: "
                            + streamId + ",result: " + result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", uid);
            hashMap.put("streamId", streamId);
            notifyHostinStat.notifyStat(312, result ? 0 : -1, hashMap);
            if (!result) {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * 设置本地视频窗口显示模式
     *
     * @param mode
     * @return
     */
    @Override
    public int setLocalRenderMode(int mode) {
        // Maps the int mode with getRenderMode and applies it to the local view: 0 on success, -1
        // on failure.
        int ret;
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(mode);
            boolean result = mZegoAVKit.setLocalViewMode(viewMode);
            ret = result ? 0 :
                    -1;
        }
        return ret;
    }

    /**
     * 设置远端视频显示模式
     *
     * @param mode
     * @param uid
     * @return
     */
    @Override
    public int setRemoteRenderMode(String uid, int mode) {
        // Also reserves a slot for the uid in viewIndexMap, so a later setupRemoteVideo for the
        // same uid reuses the slot that got this mode.
        int ret;
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            ZegoAVKitCommon.ZegoRemoteViewIndex index = caluViewIndex(uid);
            ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(mode);
            boolean result = mZegoAVKit.setRemoteViewMode(index, viewMode);

            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, index);
            }
            ret = result ? 0 : -1;
        }
        return ret;
    }

    @Override
    public int switchCamera() {
        // In external-render mode the recorder switches cameras and frontCamera is not touched; in
        // kit mode frontCamera flips and is applied. startPublish applies it again on each publish
        // start.
        int ret = 0;
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.switchCamera();
            }
        } else {
            if (mZegoAVKit == null) {
                ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
            } else {
                frontCamera = !frontCamera;
                boolean result = mZegoAVKit.setFrontCam(frontCamera);
                if (!result) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    /**
     * 设置视频分辨率、帧率、码率
     *
     * @param profile
     * @param swapWidthAndHeight
     * @return
     */
    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        // A fresh High-level config is built on each call, and resolution, fps and bitrate are
        // overridden per profile. For example, VIDEO_PROFILE_360P with swap true gives 360x640 at
        // 15 fps and bitrate 400000. Square profiles ignore swap, and unknown profiles use the
        // 360P values.
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);

        switch (profile) {
            case VideoProfile.VIDEO_PROFILE_240P_3:
                mZegoAvConfig.setVideoEncodeResolution(240, 240);
                mZegoAvConfig.setVideoCaptureResolution(240, 240);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(140000);
                break;
            case VideoProfile.VIDEO_PROFILE_240P_4://240*424
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(240, 424);
                    mZegoAvConfig.setVideoCaptureResolution(240, 424);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(424, 240);
                    mZegoAvConfig.setVideoCaptureResolution(424, 240);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(220000);
                break;
            case VideoProfile.VIDEO_PROFILE_360P:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case VideoProfile.VIDEO_PROFILE_360P_3:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(260000);
                break;
            case VideoProfile.VIDEO_PROFILE_360P_4:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(600000);
                break;
            case VideoProfile.VIDEO_PROFILE_360P_6:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case VideoProfile.VIDEO_PROFILE_360P_9:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(800000);
                break;
            case VideoProfile.VIDEO_PROFILE_480P_3:
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case VideoProfile.VIDEO_PROFILE_480P_6:
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(600000);
                break;
            case VideoProfile.VIDEO_PROFILE_480P_8:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(610000);
                break;
            case VideoProfile.VIDEO_PROFILE_480P_9:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(930000);
                break;
            case VideoProfile.VIDEO_PROFILE_720P:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(1130000);
                break;
            case VideoProfile.VIDEO_PROFILE_720P_3:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(1710000);
                break;
            default:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
        }

        int ret;
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            // Swap true pairs the narrow-first sizes chosen above with landscape orientation;
            // false pairs wide-first sizes with portrait.
            if (swapWidthAndHeight) {
                mZegoAVKit.setAppOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏状态下，用 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                mZegoAVKit.setAppOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // mZegoAvConfig is kept even when the kit is null, but it takes effect only through
            // this call.
            boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);
            ret = result ? 0 :
                    -1;

        }
        return ret;
    }

    /**
     * 是否禁止发送本地视频流
     *
     * @param muted
     * @return
     */
    @Override
    public int muteLocalVideoStream(boolean muted) {
        int ret;
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            // Muting turns the kit camera off. The result, 0 or -1, is also the result code of
            // stat 309, sent with type "video".
            boolean result = mZegoAVKit.enableCamera(!muted);

            ret = result ? 0 : -1;
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", userID);
            hashMap.put("muted", muted);
            hashMap.put("type", "video");
            notifyHostinStat.notifyStat(309, ret, hashMap);
        }

        return ret;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {

    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {

    }

    /**
     * 是否启用扬声器
     *
     * @param enabled
     * @return
     */
    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        int ret = 0;
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            // The cached flag follows the request before the kit call, and isSpeakerphoneEnabled
            // returns it regardless of the result.
            enableSpeakerphone = enabled;
            if (enabled) {
                mZegoAVKit.setBuiltInSpeakerOn(false);//先关闭再打开
            }
            boolean result = mZegoAVKit.setBuiltInSpeakerOn(enabled);
            if (!result) {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * 判断扬声器是否启用
     *
     * @return
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        // Returns the cached flag, true by default, without asking the kit.
        return enableSpeakerphone;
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
    public int muteLocalAudioStream(boolean muted) {
        // Muting turns the kit mic off and reports stat 309 with type "audio". Because
        // startPublish turns the mic on again, a mute set before publishing starts is undone.
        int ret;
        if (mZegoAVKit == null) {
            ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
        } else {
            boolean result = mZegoAVKit.enableMic(!muted);
            ret = result ? 0 : -1;
            if (Logger.LOG_ENABLE) {
                Log.d("LiveCloudHostIn", "LiveCloudHostIn, muteLocalAudioStream: " + muted + ", result : " + ret);
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", userID);
            hashMap.put("muted", muted);
            hashMap.put("type", "audio");
            notifyHostinStat.notifyStat(309, ret, hashMap);

        }
        return ret;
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
    public int setEncryptionMode(String encryptionMode) {

        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int renewChannelKey(String channelKey) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        // Only stored. The role sent in feedback comes from the channel name in joinChannel, not
        // from this value.
        mCurrRoleMode = role;
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean enabled) {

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
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    /**
     * 更新合流配置（透传）
     *
     * @param mixStreamRegion 合流配置
     * @return
     */
    @Override
    public int updateMixStreamConfig(QHMixStreamRegion[] mixStreamRegion) {
        // Fails with -1 until onPublishSucc has set the joined flag. It stores the regions, sends
        // combine feedback and converts them to Zego rectangles. Only when Zego does the mixing
        // are the rectangles passed to the kit. A null array clears the stored regions and returns
        // 0.
        int ret = 0;
        if (!mJoinChannelSuc.get()) {//没有join成功返回-1
            ret = -1;
        } else {

            mMixStreamRegions = mixStreamRegion;

            if (mFeedBack != null) {
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
            }

            if (mixStreamRegion != null) {
                MixStreamInfo[] mixStreamInfos = new MixStreamInfo[mixStreamRegion.length];
                for (int i = 0; i < mixStreamInfos.length; i++) {
                    QHMixStreamRegion qhMixStreamRegion = mixStreamRegion[i];
                    // Null regions leave null slots in the array. Each region becomes left=x,
                    // top=y, right=x+width, bottom=y+height; for example, x 10, y 20, width 320,
                    // height 240 gives (10, 20, 330, 260).
                    if (qhMixStreamRegion != null) {//只处理非空
                        MixStreamInfo info = new MixStreamInfo();
                        info.streamID = qhMixStreamRegion.streamID;
                        info.left = qhMixStreamRegion.x;
                        info.top = qhMixStreamRegion.y;
                        info.right = qhMixStreamRegion.x + qhMixStreamRegion.width;
                        info.bottom = qhMixStreamRegion.y + qhMixStreamRegion.height;
                        mixStreamInfos[i] = info;
                    }
                }
                if (!mUseLiveCloudCombineStream) {//非live cloud 合流
                    if (mZegoAVKit != null) {
                        mZegoAVKit.updateMixStreamConfig(mixStreamInfos);
                    } else {
                        ret = ErrorCode.ERROR_ZEGOAVKIT_IS_NULL;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 设置音频数据回调
     *
     * @param audioFrameCallback
     */
    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback) {
        // Kit audio recording is switched on only while a callback is set, so
        // zegoAudioRecordCallback delivers frames only then.
        if (audioFrameCallback != null) {
            mZegoAVKit.enableAudioRecord(true);
        } else {
            mZegoAVKit.enableAudioRecord(false);
        }
        this.mAudioFrameCallback = audioFrameCallback;
        return 0;
    }

    /**
     * 设置硬编配置
     *
     * @param hdEncode
     * @return
     */
    @Override
    public int useHardwareEncoder(boolean hdEncode) {
        // Returns 0 without changing anything when the kit is null. Otherwise hardware encoding is
        // requested only if CodecConfig reports device support, so true becomes false on
        // unsupported devices.
        int ret = 0;
        boolean result = true;
        if (mZegoAVKit != null) {
            boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
            hdEncode = supportHwEncode ? hdEncode : false;

            result = ZegoAVKit.requireHardwareEncoder(hdEncode);//false > Software Encoding
        }
        if (!result) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public void destroy() {
        // Unlike leaveChannel, this does not stop publishing or log out; it drops references,
        // destroys the recorder, and uninitialises the shared manager only when OPEN_UNINIT is
        // set.
        if (OPEN_UNINIT) {
            QHLiveCloudZegoMananger.getInstance().uninit();
        }
        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUseZego.destroy()..");
        }
        mZegoAvConfig = null;
        mZegoAVKit = null;
        mVideoSource = null;
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.destroy();
            mSDKVideoRecorder = null;
        }
        mMixStreamConfig = null;
        mMixStreamRegions = null;
        // Callbacks that fire after this see a null feedback reporter and skip feedback;
        // eventCallBack and the stat reporter are left in place.
        mFeedBack = null;

    }

    //内部使用viewIndex
    private ZegoAVKitCommon.ZegoRemoteViewIndex caluViewIndex(String uid) {
        // Returns the uid's existing slot, otherwise the first of allViewIndex not held by any
        // uid, and First when the map is empty. It does not record the choice; callers do. For
        // example, with a on First and b on Second, uid c gets Third. With all twenty slots taken,
        // Ninth is returned and shared.
        ZegoAVKitCommon.ZegoRemoteViewIndex index;
        if (viewIndexMap.size() > 0) {
            if (viewIndexMap.containsKey(uid)) {
                index = viewIndexMap.get(uid);
            } else {//取第一个未使用的index，全部被占用时使用Ninth
                index = ZegoAVKitCommon.ZegoRemoteViewIndex.Ninth;
                for (ZegoAVKitCommon.ZegoRemoteViewIndex candidate : allViewIndex) {
                    if (!viewIndexMap.containsValue(candidate)) {
                        index = candidate;
                        break;
                    }
                }
            }
        } else {
            index = ZegoAVKitCommon.ZegoRemoteViewIndex.First;
        }
        return index;
    }

    /**
     * 转换渲染模式
     *
     * @param renderMode
     * @return
     */
    private ZegoAVKitCommon.ZegoVideoViewMode getRenderMode(int renderMode) {
        // Maps the interface render modes to Zego view modes; an unknown value logs a warning and
        // falls back to ScaleAspectFill, the same mode used for RENDER_MODE_HIDDEN.
        ZegoAVKitCommon.ZegoVideoViewMode viewMode;
        switch (renderMode) {
            case RenderMode.RENDER_MODE_HIDDEN:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                break;
            case RenderMode.RENDER_MODE_FIT:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;
                break;
            case RenderMode.RENDER_MODE_SCALETOFILL:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleToFill;
                break;
            default:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                Logger.w("LiveCloudHostIn", "LiveCloudHostIninput renderMode error! use default!");
                break;
        }
        return viewMode;
    }

    /**
     * 将zego错误码映射为内部错误码
     *
     * @param originCode
     * @return
     */
    private int getErrorCode(int originCode) {
        // Maps Zego stop codes 2 to 10, 105 and 106 to ErrorCode constants and returns every other
        // code unchanged, including 1. onPublishStop relies on that to spot unmapped codes.
        int errCode = originCode;
        switch (originCode) {
            case 2:
                errCode = ErrorCode.ERR_TEMP_BROKEN;
                break;
            case 3:
                errCode = ErrorCode.ERR_FATAL_ERR;
                break;
            case 4:
                errCode = ErrorCode.ERR_CREATESTREAM_ERROR;
                break;
            case 5:
                errCode = ErrorCode.ERR_FETCH_STREAM_ERROR;
                break;
            case 6:
                errCode = ErrorCode.ERR_NOSTREAM_ERROR;
                break;
            case 7:
                errCode = ErrorCode.ERR_CONNECTION_LOST;
                break;
            case 8:
                errCode = ErrorCode.ERR_DNS_RESOLVE_ERROR;
                break;
            case 9:
                errCode = ErrorCode.ERR_NOT_LONGIN_ERROR;
                break;
            case 10:
                errCode = ErrorCode.ERR_LOGIC_SERVER_NETWORK_ERROR;
                break;
            case 105:
                errCode = ErrorCode.ERR_PUBLISH_BAD_NAME_ERROR;
                break;
            case 106:
                errCode = ErrorCode.ERR_HTTP_DNS_RESOLVE_ERROR;
                break;
        }
        return errCode;
    }

}
