package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPAudioReceiveState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPAudioSendState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcSimpleState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPVideoReceiveState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPVideoSendState;
import com.qihoo.livecloud.tools.CloudControlPublisher;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.SDKUtils;
import com.qihoo.livecloud.tools.Stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoRenderer;

public class GPWebRtcManager {
    /**
     * Sent as hostinSdkVersion in the 301 connect statistic built by onConnectState.
     */
    private static final String WEB_RTC_VERSION = "GPWEBRTC_1.0";
    static {
        SDKUtils.loadLibrary("GPWebrtc");
        SDKUtils.loadLibrary("transcore");
    }
    private Context context;
    private QHLiveCloudEngineEventHandler eventHandler;
    private String channelName;
    private String optionalUid;
    private long startTime;
    private long endTime;
    private long lastTime = -1;
    private long extraTimestamp = 0;
    /**
     * Zero means no heartbeat has been sent yet, so the first loop pass in startHeartBeat sends
     * one at once; after that one is sent every 60 seconds.
     */
    private long lastHeartBeatTime = 0;
    /**
     * Zero makes the first heartbeat loop pass report state at once; after that state is reported
     * every 2 seconds.
     */
    private long lastStateReportTime = 0;
    /**
     * Set on the first onState call; the tt field and the totalDuration of the 303 heartbeat are
     * both measured from it.
     */
    private long stateStartTime = 0;
    /**
     * Time of the previous onState report, used for td; zero before the first report, which makes
     * td 0.
     */
    private long stateLastTime = 0;
    /**
     * 1 picks the hardware codec in initEncoder and publish mode 1 in startPublish when the app
     * does not supply its own frames; setUseHw changes it.
     */
    private int useHW = 1;
    /**
     * Passed as the useHw argument of every core_add_sub call; nothing in this class changes it.
     */
    private int decoderUseHW = 1;
    /**
     * Volatile because stopHeartBeat clears it on the caller's thread while the heartbeat thread
     * polls it in its loop.
     */
    private volatile boolean heartBeating = false;
    private Thread heartBeatThread;
    /**
     * Set only by initRenderer with useBase true; onState reports its position and size, or 0,0
     * and 360x640 while it is null.
     */
    private SurfaceViewRenderer view;
    /**
     * Assigned inside a UI-thread runnable from the constructor; both encoder creation and
     * shared-context renderers use its EGL context, so they depend on that runnable having run
     * first.
     */
    private EglBase eglBase;
    private boolean isHost;
    private GPAudioSendState audioSendState;
    private GPVideoSendState videoSendState;
    private GPAudioReceiveState audioReceiveState;
    private GPVideoReceiveState videoReceiveState;
    private GPRtcState rtcState;
    private GPRtcSimpleState rtcSimpleState;
    private QHHostinAudioFrameCallback audioFrameCallback;
    private GPVideoProfile videoProfile;
    private LiveCloudConfig config;
    private QHLCNotifyStat notifyHostinStat;
    private boolean userVideoCapture;
    private int userVideoCaptureFrom;
    /**
     * Native session handle; a value above 0 means a live session, and leaveRoom sets it back to
     * 0.
     */
    private int handle_call;
    /**
     * Native publisher handle from core_add_pub; the mute methods and leaveRoom act on it only
     * while it is above 0.
     */
    private int handle_pub;
    /**
     * Set by onChannelStart; a guest publishes with it and reports it as rtc_qliveid, while a host
     * uses 1 and reports 0.
     */
    private int gid;
    /**
     * Maps a remote user name to its gid. onChannelAdd fills it, and a guest's addSub adds unknown
     * names with gid 0; the renderer steps subscribe only to names found here.
     */
    private HashMap<String, Integer> userTable;
    /**
     * Maps a user name to its native subscription handle. It is written on the handler thread and
     * iterated by the heartbeat thread, which is why it is concurrent.
     */
    private ConcurrentHashMap<String, Integer> subTable;
    /**
     * Subscription handle to the renderer that delSub must release; the Surface and
     * external-callback paths register here, the GPWebRtcRendererView path does not.
     */
    private HashMap<Integer, GPReleaseAble> needReleaseView;
    /**
     * Key/value fields for the rtc stream status report; entries stay between reports and are
     * overwritten each time, so the "br" entry added by the final report stays until release
     * clears it.
     */
    private HashMap<String,String> stateTabel;
    /**
     * Stays false until publishing has started successfully; onTextureFrame drops frames while it
     * is false.
     */
    private AtomicBoolean canTurnFrame;
    /**
     * Set when core_start_record_audio fails, so that startPublish tries to register the audio
     * callback again once the session is publishing.
     */
    private boolean needTryOnAddPub;
    /**
     * Single background thread with its own looper; native publish, subscribe and frame calls are
     * queued to it through handler so they run one at a time.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Reported unchanged as "mode" inside the rtc_ctx JSON of onState.
     */
    private int streamMode;
    /**
     * Null when no config was available at construction; each use below checks for that first.
     */
    QHLCHostInFeedback mFeedBack;
    private QHLiveCloudHostInEngine.QHMixStreamConfig mMixStreamConfig;
    private QHLiveCloudHostInEngine.QHMixStreamRegion[] mMixStreamRegions;
    /**
     * Starting the clock at construction means the first periodic mix-stream feedback in
     * onMixStreamState waits a full interval.
     */
    private long lastFeedBackTime=System.currentTimeMillis();
    /**
     * Interval in seconds between periodic mix-stream feedback sends.
     */
    private int mFeedBackStatusInterval=0;
    /**
     * Receives native session events. Connect, channel-start and rescheduling outcomes drive
     * publishing or report a JOIN_ERR together with a 302 statistic, and channel add/stop keep
     * userTable current.
     */
    private GPWebrtcEventCallback callback = new GPWebrtcEventCallback() {
        @Override
        public void onConnect() {
            GPLog.GPLOG(getClass(),"onConnect");
        }

        @Override
        public void onStreamConnect() {
            GPLog.GPLOG(getClass(),"onStreamConnect");
            // A guest must apply before publishing and publishes later from onChannelStart; a host
            // publishes straight away.
            if(!isHost){
                GPWebRtcManager.this.beGuest();
            }else{
                GPWebRtcManager.this.joinRoom();
            }
        }

        @Override
        public void onStreamConnectFail() {
            GPLog.GPLOG(getClass(),"onStreamConnectFail");
            eventHandler.onError(QHLiveCloudHostInEngine.ErrorType.JOIN_ERR, GPWebrtcError.ON_STREAM_CONNECT_FAIL);
            onStreamConnectFailState(GPWebrtcError.ON_STREAM_CONNECT_FAIL);
        }

        @Override
        public void onChannelStart(int gid) {
            GPLog.GPLOG(getClass(),"onChannelStart gid = "+gid);
            // Stored before joinRoom because a guest's startPublish reads this.gid as the publish
            // id.
            GPWebRtcManager.this.gid = gid;
            GPWebRtcManager.this.joinRoom();
        }

        @Override
        public void onChannelStop(int gid) {
            GPLog.GPLOG(getClass(),"onChannelStop");
            // Only gids registered by onChannelAdd or addSub raise onUserOffline; getUserNameByGid
            // returns the first name holding that gid, and the elapsed argument is fixed at 0.
            if(userTable.containsValue(gid)){
                String name = getUserNameByGid(gid);
                eventHandler.onUserOffline(name,0);
            }
        }

        @Override
        public void onChannelStartFailed() {
            GPLog.GPLOG(getClass(),"onChannelStartFailed");
            eventHandler.onError(QHLiveCloudHostInEngine.ErrorType.JOIN_ERR, GPWebrtcError.ON_CHANNEL_START_FAILED);
            onStreamConnectFailState(GPWebrtcError.ON_CHANNEL_START_FAILED);
        }

        @Override
        public void onChannelAdd(String uid, int gid) {
            GPLog.GPLOG(getClass(),"onChannelAdd gid = "+gid);
            // Only the first gid seen for a name is kept; a later add for the same name does not
            // replace the existing value.
            if(!userTable.containsKey(uid)){
                userTable.put(uid,gid);
            }
        }

        @Override
        public void onChannelDelete(int gid) {
            GPLog.GPLOG(getClass(),"onChannelDelete");
        }

        @Override
        public void onChannelKick(int gid) {
            GPLog.GPLOG(getClass(),"onChannelKick");
        }

        @Override
        public void onNeedRescheduling() {
            GPLog.GPLOG(getClass(),"onNeedRescheduling");
            eventHandler.onError(QHLiveCloudHostInEngine.ErrorType.JOIN_ERR, GPWebrtcError.ON_NEED_RESCHEDULING);
            onStreamConnectFailState(GPWebrtcError.ON_NEED_RESCHEDULING);
        }
    };
    /**
     * Private constructor, reached through createWebRtcManager. Native state and statistics are
     * set up here, and the EGL context is created in a UI-thread runnable.
     */
    private GPWebRtcManager(){
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eglBase = EglBase.create();
            }
        });
        audioSendState = new GPAudioSendState();
        videoSendState = new GPVideoSendState();
        audioReceiveState = new GPAudioReceiveState();
        videoReceiveState = new GPVideoReceiveState();
        rtcState = new GPRtcState();
        rtcSimpleState = new GPRtcSimpleState();
        audioFrameCallback = null;
        // Default output is 360P without width/height swap until setVideoProfile replaces it.
        videoProfile = GPVideoProfile.getVideoProfile(QHLiveCloudHostInEngine.VideoProfile.VIDEO_PROFILE_360P, false);
        config = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        // Statistic reports go through notifyHostinStat, which exists only when the global config
        // was available here.
        if(config!=null)
            notifyHostinStat = new QHLCNotifyStat(config.getSid());
        handle_call = 0;
        handle_pub = 0;
        gid = 0;
        userTable = new HashMap<>();
        subTable = new ConcurrentHashMap<>();
        needReleaseView = new HashMap<>();
        stateTabel = new HashMap<>();
        canTurnFrame = new AtomicBoolean(false);
        // Named background thread that backs handler; it is started here and nothing in this class
        // stops it.
        handlerThread = new HandlerThread("rtc_schedule_queue", 5);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        CloudControlPublisher controlPublisher = new CloudControlPublisher();
        Stats.getCloudControlPublisher(controlPublisher);
        // Interval in seconds taken from the cloud control settings; values below 1 fall back to
        // 10, e.g. 0 becomes 10, so feedback goes out roughly every 10 seconds or more.
        mFeedBackStatusInterval=controlPublisher.getStreamStatusInterval();
        if(mFeedBackStatusInterval<1)mFeedBackStatusInterval=10;
        if(config!=null){
            mFeedBack=new QHLCHostInFeedback(config.getSid());
            mFeedBack.setUseLiveCloudCombineStream(true);
        }
    }

    /**
     * Scans userTable and returns the first name whose gid equals the argument, or null if none
     * does; the cost grows with the number of users.
     */
    private String getUserNameByGid(int gid){
        for(String key : userTable.keySet()){
            if(userTable.get(key)==gid){
                return key;
            }
        }
        return null;
    }

    /**
     * The only way to get an instance; each call builds a new manager with its own handler thread
     * and tables.
     */
    public static GPWebRtcManager createWebRtcManager(){
        return new GPWebRtcManager();
    }

    /**
     * Stores the context for core_create_session and sets up the audio manager with it inside a
     * UI-thread runnable; call before createSession.
     */
    public void setContext(final Context context) {
        this.context = context;
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcAudioManager.getAudioManager(GPWebRtcManager.this.context);
            }
        });
    }

    public void setEventHandler(final QHLiveCloudEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Any nonzero isHost makes this side the host. Context, event handler and video profile must
     * be set first, because the private createSession reads them. The result is always 0; failures
     * arrive through the event handler.
     */
    public int createSession(String channelName, String optionalUid, int isHost) {
        GPLog.GPLOG(getClass(),"createSession start");
        this.isHost = isHost==0?false:true;
        this.channelName = channelName;
        this.optionalUid = optionalUid;
        int ret = createSession();
        GPLog.GPLOG(getClass(),"createSession end");
        return ret;
    }
    private int createSession(){
        // A null optionalUid becomes the string "null" through the concatenation; a handle of 0 or
        // less counts as failure.
        handle_call = core_create_session(context,videoProfile.getEncoderBitrate(),config.getSid(),""+optionalUid,isHost?1:0,callback);
        if(handle_call>0){
            int ret = core_session_connect(handle_call);
            // Reports the 301 connect statistic, result 0 on success and -1 on failure, before the
            // connect callbacks start publishing.
            onConnectState(ret==0);
            GPLog.GPLOG(getClass(),"core_session_connect ret = "+ret);
        }else{
            eventHandler.onError(QHLiveCloudHostInEngine.ErrorType.JOIN_ERR, GPWebrtcError.ON_STREAM_CONNECT_FAIL);
            onStreamConnectFailState(GPWebrtcError.ON_STREAM_CONNECT_FAIL);
            GPLog.GPLOG(getClass(),"core_session_connect error");
        }
        return 0;
    }

    /**
     * 连接成功失败
     * @param connected 是否连接成功
     */
    private void onConnectState(boolean connected) {
        String rtmpaddr=QHLiveCloudConfig.getInstance().getMainAddr();
        String sn=QHLiveCloudConfig.getInstance().getSN();
        String isp=QHLiveCloudConfig.getInstance().getIsp();
        String appid=QHLiveCloudConfig.getInstance().getAppid();
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("optionalInfo", "null");
        hashMap.put("uid", optionalUid);
        hashMap.put("result", connected?0:-1);
        hashMap.put("rtmpAddress", rtmpaddr);
        hashMap.put("sn", sn);
        hashMap.put("rtcIsp", isp);
        hashMap.put("appId", appid);
        hashMap.put("hostinSdkVersion", WEB_RTC_VERSION);
        // Event 301 carries the connect result together with the address, sn, isp and app id from
        // the global config.
        notifyHostinStat.notifyStat(301,0,hashMap);
    }

    /**
     * Sends a 302 join statistic with elapsed -1 and the given error code for connect-stage
     * failures.
     */
    private void onStreamConnectFailState(int errorCode) {
        HashMap<String, Object> hashMapDot = new HashMap<>();
        hashMapDot.put("channel", channelName);
        hashMapDot.put("uid", optionalUid);
        hashMapDot.put("elapsed", -1);
        hashMapDot.put("rejoin", false);
        notifyHostinStat.notifyStat(302, errorCode, hashMapDot);
    }

    /**
     * Returns 0 before anything is published. The encoder is created in a UI-thread runnable, then
     * startPublish is placed at the front of the handler queue, and the calling UI runnable blocks
     * until startPublish finishes.
     */
    public int joinRoom() {
        GPLog.GPLOG(getClass(),"joinRoom start");
        initEncoder(new initEncoderCallback() {
            @Override
            public void callback() {
                ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
                    @Override
                    public void run() {
                        GPWebRtcManager.this.startPublish();
                    }
                });
            }
        });
        GPLog.GPLOG(getClass(),"joinRoom end");
        return 0;
    }

    private void startPublish() {
        // Retries the audio callback registration that failed earlier with a nonzero result.
        if(needTryOnAddPub){
            tryToAddAudioFrameCallback();
        }
        // The host always publishes with id 1; a guest uses the gid from onChannelStart, or 0 if
        // none arrived yet.
        int gid = isHost?1:this.gid;
        // 1: 硬件编码, 0: surface helper
        int mode;
        // Must match the codec choice in initEncoder: own capture with SURFACE_TEXTURE, or
        // internal capture with useHW 1, gives mode 1; any other user source, or useHW 0, gives
        // mode 0.
        if(userVideoCapture){
            mode = userVideoCaptureFrom == QHLiveCloudVideoSourceEvent.VideoTransMode.SURFACE_TEXTURE ? 1 : 0;
        }else{
            mode = this.useHW == 1 ? 1 : 0;
        }
        handle_pub = core_add_pub(handle_call,videoProfile.getWidth(),videoProfile.getHeight(),videoProfile.getFps(),videoProfile.getEncoderBitrate(),1,gid,mode);
        if(handle_pub>0){
            int ret = core_pub_start(handle_call,handle_pub);
            // The join time ends right after core_pub_start; its start is whatever startTime()
            // last recorded.
            endTime();
            if(ret==0){
		GPThreadTools.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			GPWebRtcManager.this.startHeartBeat();
			// Join time in milliseconds, e.g. startTime 1000 and endTime 1450 give 450, passed to
			// onJoinChannelSuccess and the 302 statistic.
			int time = (int)(GPWebRtcManager.this.endTime - GPWebRtcManager.this.startTime);
			GPWebRtcManager.this.eventHandler.onJoinChannelSuccess(GPWebRtcManager.this.channelName,GPWebRtcManager.this.optionalUid,time);
			onJoinChannelSuccessState(time);
			if(mFeedBack!=null){
			    mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,mMixStreamRegions,true,false,0);
			}
			// Resets the start time so that leaveRoom later measures the time spent in the room,
			// not the join time.
			GPWebRtcManager.this.startTime();
			// Set last, after the join callbacks and feedback, so onTextureFrame starts feeding
			// the encoder only once publishing has started.
			GPWebRtcManager.this.canTurnFrame.set(true);
			GPLog.GPLOG(getClass(),"joinRoom ok");
		    }
		});
            }else{
                GPLog.GPLOG(getClass(),"joinRoom ret error");
                // The publisher failed to start, so it is deleted before the error is reported.
                core_del_pub(handle_call,handle_pub);
                eventHandler.onError(QHLiveCloudHostInEngine.ErrorType.JOIN_ERR, GPWebrtcError.ON_JOIN_ROOM_ERROR);
                onJoinChannelErrorState(GPWebrtcError.ON_JOIN_ROOM_ERROR);
            }
        }else{
            GPLog.GPLOG(getClass(),"joinRoom handle_pub error");
            eventHandler.onError(QHLiveCloudHostInEngine.ErrorType.JOIN_ERR, GPWebrtcError.ON_JOIN_ROOM_ERROR);
            onJoinChannelErrorState(GPWebrtcError.ON_JOIN_ROOM_ERROR);
        }
    }

    /**
     * 加入房间失败
     * @param errorCode 错误码
     */
    private void onJoinChannelErrorState(int errorCode) {
        HashMap<String, Object> hashMapDot = new HashMap<>();
        hashMapDot.put("channel", channelName);
        hashMapDot.put("uid", optionalUid);
        hashMapDot.put("elapsed", -1);
        hashMapDot.put("rejoin", false);
        notifyHostinStat.notifyStat(302, errorCode, hashMapDot);
    }

    /**
     * 加入房间成功
     * @param elapsed 耗时
     */
    private void onJoinChannelSuccessState(int elapsed) {
        HashMap<String, Object> hashMapDot = new HashMap<>();
        hashMapDot.put("channel", channelName);
        hashMapDot.put("uid", optionalUid);
        hashMapDot.put("elapsed", elapsed);
        hashMapDot.put("rejoin", false);
        notifyHostinStat.notifyStat(302, 0, hashMapDot);
    }

    /**
     * Records the start of a timed interval; a caller should set it before joining so the join
     * time measured in startPublish is meaningful.
     */
    public void startTime() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Records the end of a timed interval; startPublish and leaveRoom subtract startTime from it.
     */
    public void endTime() {
        this.endTime = System.currentTimeMillis();
    }

    /**
     * Queues core_apply_guest at the front of the handler thread and blocks until it runs; the
     * native result is only logged and 0 is returned.
     */
    public int beGuest() {
        GPLog.GPLOG(getClass(),"beGuest start");
        ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
            @Override
            public void run() {
                int ret = GPWebRtcManager.this.core_apply_guest(GPWebRtcManager.this.handle_call);
		GPLog.GPLOG(getClass(),"beGuest end ret = "+ret);
            }
        });
        GPLog.GPLOG(getClass(),"beGuest wait ret");
        return 0;
    }

    /**
     * Tears the session down in a fixed order. Stats are read while the handle is still valid,
     * then the guest role and publisher are ended, the heartbeat is stopped, and the native
     * session is destroyed last. Subscriptions are not deleted here.
     */
    public void leaveRoom(){
        GPLog.GPLOG(getClass(),"leaveRoom start");
        endTime();
        int time = (int)(this.endTime - this.startTime);
        prepareRtcState();
        prepareRtcSimpleState();
        // Fields this code does not measure are passed as -1; byte counts are cast from the native
        // state to int.
        eventHandler.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(time, (int)rtcState.getBytesSent(),(int)rtcState.getBytesRecv(), -1, -1,
                -1, -1, -1, -1, -1, -1.0, -1.0, (int)rtcSimpleState.getAverageFPS(),rtcSimpleState.getState()));
        // Sends the 305 leave statistic; it reads the native rtc state again itself.
        onLeaveRoomState(time);
        if(mFeedBack!=null){
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,mMixStreamRegions,false,true,0);
        }
        if(handle_call>0){
            if(!isHost)
                guestLeaveRoom();
            if(handle_pub>0){
                core_pub_stop(handle_call, handle_pub);
                core_del_pub(handle_call, handle_pub);
                handle_pub = 0;
            }
        }
        // The heartbeat thread and its final onState use handle_call, so it is joined before
        // core_destroy_session frees the native session.
        stopHeartBeat();
        core_destroy_session(handle_call);
        GPLog.GPLOG(getClass(), "leaveRoom core_destroy_session");
        onLeaveRoomState();
        handle_call = 0;
        GPLog.GPLOG(getClass(),"leaveRoom end");
    }

    /**
     * Called from renderer events when the first remote frame is drawn; sends statistic 311 with
     * the last resolution seen, or 0x0 if no resolution change came before it.
     */
    public void onFirstFrame(String userName,int videoWidth,int videoHeigth) {
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("uid", userName);
        hashMap.put("width", videoWidth);
        hashMap.put("height", videoHeigth);
        hashMap.put("elapsed", -1);
        hashMap.put("streamId",userName);
        notifyHostinStat.notifyStat(311,0,hashMap);
    }

    /**
     * 离开房间
     * @param time 在房间内的时长
     */
    private void onLeaveRoomState(int time) {
        prepareRtcState();
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("streamId", optionalUid);
        hashMap.put("totalDuration", time);
        hashMap.put("txBytes", rtcState.getBytesSent());
        hashMap.put("rxBytes", rtcState.getBytesRecv());
        hashMap.put("txKBitRate", -1);
        hashMap.put("rxKBitRate", -1);
        hashMap.put("txAudioKBitRate", -1);
        hashMap.put("rxAudioKBitRate", -1);
        hashMap.put("txVideoKBitRate", -1);
        hashMap.put("rxVideoKBitRate", -1);
        hashMap.put("cpuTotalUsage", -1);
        hashMap.put("cpuAppUsage", -1);
        notifyHostinStat.notifyStat(305,0,hashMap);
    }

    /**
     * Statistic 304 marks the session end and sends the local uid under the "sn" key.
     */
    private void onLeaveRoomState() {
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("sn", optionalUid);
        notifyHostinStat.notifyStat(304,0,hashMap);
    }

    private void guestLeaveRoom(){
        GPLog.GPLOG(getClass(),"guestLeaveRoom start");
        core_quit_guest(handle_call);
        GPLog.GPLOG(getClass(),"guestLeaveRoom end");
    }

    /**
     * For a guest, an unknown name is added with gid 0 so that the renderer step finds it; a host
     * subscribes only to names that onChannelAdd has already registered. Statistic 310 is sent,
     * and 0 returned, before the subscription is made.
     */
    public int addSub(final String name, final Surface view) {
        GPLog.GPLOG(getClass(),"addSub start");
        if(!this.isHost && !userTable.containsKey(name))
            userTable.put(name,0);
        // 设置渲染

        initRenderer(view,name);

        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("uid", name);
        hashMap.put("renderMode", 0);
        hashMap.put("streamId", name);
        notifyHostinStat.notifyStat(310, 0, hashMap);
        return 0;
    }

    /**
     * Uses a fresh EGL context (useBase false) and subscriber mode (isPub false). Renderer events
     * and the native subscription are set up in the callback, which runs inside the UI-thread
     * runnable after view.init.
     */
    public int addSub(final String name, final GPWebRtcRendererView view){
        GPLog.GPLOG(getClass(),"addSub start");
        if(!this.isHost && !userTable.containsKey(name))
            userTable.put(name,0);
        // 设置渲染

        initRenderer(view, false,new initRendererCallback() {
            @Override
            public void callback() {
                if(userTable.containsKey(name)){
                    // The gid is read when the callback runs, so a name missing from userTable at
                    // that time is never subscribed.
                    int gid = userTable.get(name);
                    view.setRendererEvents(new RendererCommon.RendererEvents() {
                        private int videoWidth;
                        private int videoHeight;
                        @Override
                        public void onFirstFrameRendered() {
                            onFirstFrame(name,videoWidth,videoHeight);
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int i) {
                            this.videoWidth=videoWidth;
                            this.videoHeight=videoHeight;
                        }
                    });
                    addSub(name, gid, view);
                }
            }
        },false);

        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("uid", name);
        hashMap.put("renderMode", 0);
        hashMap.put("streamId", name);
        notifyHostinStat.notifyStat(310, 0, hashMap);
        return 0;
    }


    /**
     * Same steps as the other public addSub overloads, but frames go to an app-supplied render
     * callback wrapped in a GPWebrtcOutSideExRenderer.
     */
    public void addSub(final String name, final QHExternalRenderCallback externalRenderCallback) {
        GPLog.GPLOG(getClass(), "addSub start");
        if(!this.isHost && !userTable.containsKey(name)){
            userTable.put(name, 0);
        }
        initRenderer(externalRenderCallback, name);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("uid", name);
        hashMap.put("renderMode", 0);
        hashMap.put("streamId", name);
        notifyHostinStat.notifyStat(310, 0, hashMap);
    }


    /**
     * Runs at the front of the handler queue and blocks the caller, normally the UI runnable,
     * until done. A sub that fails to start is deleted and not recorded; a started one is stored
     * in subTable and needReleaseView.
     */
    private int addSub(final String name, final int gid, final GPWebrtcOutSideExRenderer view) {
        GPLog.GPLOG(getClass(),"core_add_sub GPWebrtcOutSideExRenderer start gid = "+gid);
        ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
            @Override
            public void run() {
                int handle_sub = GPWebRtcManager.this.core_add_sub(GPWebRtcManager.this.handle_call, view, gid, decoderUseHW);
                if (handle_sub > 0) {
                    int ret = GPWebRtcManager.this.core_sub_start(GPWebRtcManager.this.handle_call, handle_sub);
                    if (ret != 0) {
                        GPWebRtcManager.this.core_del_sub(GPWebRtcManager.this.handle_call, handle_sub);
                    } else {
                        // 保存该条流的句柄
                        GPWebRtcManager.this.subTable.put(name, handle_sub);
                        GPWebRtcManager.this.needReleaseView.put(handle_sub, view);
                    }
                }
            }
        });
        GPLog.GPLOG(getClass(),"core_add_sub end");
        return 0;
    }

    /**
     * Same steps as the overload above, for the renderer created from an app Surface; the renderer
     * is kept in needReleaseView so delSub releases it.
     */
    private int addSub(final String name, final int gid, final GPWebrtcExRendererView view) {
        GPLog.GPLOG(getClass(),"core_add_sub GPWebrtcExRendererView start gid = "+gid);
        ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
            @Override
            public void run() {
                int handle_sub = GPWebRtcManager.this.core_add_sub(GPWebRtcManager.this.handle_call,view,gid,decoderUseHW);
                if(handle_sub>0){
                    int ret = GPWebRtcManager.this.core_sub_start(GPWebRtcManager.this.handle_call,handle_sub);
                    if(ret!=0){
                        GPWebRtcManager.this.core_del_sub(GPWebRtcManager.this.handle_call, handle_sub);
                    }else{
                        // 保存该条流的句柄
                        GPWebRtcManager.this.subTable.put(name,handle_sub);
                        GPWebRtcManager.this.needReleaseView.put(handle_sub,view);
                    }
                }
            }
        });
        GPLog.GPLOG(getClass(),"core_add_sub end");
        return 0;
    }

    /**
     * Same steps as the overloads above, but the view is not put in needReleaseView, so delSub
     * only stops and deletes the native sub.
     */
    private int addSub(final String name, final int gid, final GPWebRtcRendererView view) {
        GPLog.GPLOG(getClass(),"core_add_sub GPWebRtcRendererView start gid = "+gid);
        ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
            @Override
            public void run() {
                int handle_sub = GPWebRtcManager.this.core_add_sub(GPWebRtcManager.this.handle_call,view,gid,decoderUseHW);
                if(handle_sub>0){
                    int ret = GPWebRtcManager.this.core_sub_start(GPWebRtcManager.this.handle_call,handle_sub);
                    if(ret!=0){
                        GPWebRtcManager.this.core_del_sub(GPWebRtcManager.this.handle_call, handle_sub);
                    }else{
                        // 保存该条流的句柄
                        GPWebRtcManager.this.subTable.put(name,handle_sub);
                    }
                }
            }
        });
        GPLog.GPLOG(getClass(),"core_add_sub end");
        return 0;
    }

    /**
     * Runs on the caller's thread, not the handler thread. Stop comes before delete, then the
     * renderer, if registered, is released. Statistic 312 is sent even when the name was never
     * subscribed.
     */
    public int delSub(String name) {
        GPLog.GPLOG(getClass(),"delSub start");
        if(userTable.containsKey(name))
            userTable.remove(name);
        if(subTable.containsKey(name)){
            int handle_sub = subTable.get(name);
            core_sub_stop(handle_call, handle_sub);
            core_del_sub(handle_call, handle_sub);
            subTable.remove(name);
            if(needReleaseView.containsKey(handle_sub)){
                needReleaseView.get(handle_sub).release();
                needReleaseView.remove(handle_sub);
            }
        }
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("channel", channelName);
        hashMap.put("uid", name);
        hashMap.put("streamId", name);
        notifyHostinStat.notifyStat(312, 0, hashMap);
        GPLog.GPLOG(getClass(),"delSub end");
        return 0;
    }

    /**
     * Call before createSession and joinRoom: the bitrate is read by core_create_session, and the
     * size, fps and bitrate by core_add_pub.
     */
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        this.videoProfile = GPVideoProfile.getVideoProfile(profile,swapWidthAndHeight);
        return 0;
    }

    /**
     * Also the target size that onFrameData passes with every raw frame.
     */
    public int getOutputWidth() {
        return videoProfile.getWidth();
    }

    public int getOutputHeight() {
        return videoProfile.getHeight();
    }
    /**
     * Creates the publish codec from the shared EGL context, choosing between hardware codec and
     * surface helper with the same rules as the mode in startPublish. The callback runs whatever
     * the native result is, which is only logged.
     */
    private void initEncoder(final initEncoderCallback callback){
        GPLog.GPLOG(getClass(),"initEncoder start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(userVideoCapture){
                    if(userVideoCaptureFrom == QHLiveCloudVideoSourceEvent.VideoTransMode.SURFACE_TEXTURE){
                        int ret = GPWebRtcManager.this.core_pub_create_hwcodec(GPWebRtcManager.this.handle_call,GPWebRtcManager.this.eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(),"initEncoder core_pub_create_hwcodec ret = "+ret);
                    }else{
                        int ret = GPWebRtcManager.this.core_pub_create_surface_helper(GPWebRtcManager.this.handle_call,GPWebRtcManager.this.eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(),"initEncoder core_pub_create_surface_helper ret = "+ret);
                    }
                }else{
                    if(GPWebRtcManager.this.useHW==1){
                        int ret = GPWebRtcManager.this.core_pub_create_hwcodec(GPWebRtcManager.this.handle_call,GPWebRtcManager.this.eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(),"initEncoder core_pub_create_hwcodec ret = "+ret);
                    }else{
                        int ret = GPWebRtcManager.this.core_pub_create_surface_helper(GPWebRtcManager.this.handle_call,GPWebRtcManager.this.eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(),"initEncoder core_pub_create_surface_helper ret = "+ret);
                    }
                }
                callback.callback();
            }
        });
        GPLog.GPLOG(getClass(),"initEncoder end");
    }
    /**
     * Read when joinRoom creates the encoder and publisher, so set it before joining.
     */
    public void setUserVideoCapture(boolean userVideoCapture) {
        this.userVideoCapture = userVideoCapture;
    }

    /**
     * Compared with SURFACE_TEXTURE when the encoder is created and when the publish mode is
     * chosen.
     */
    public void setUserVideoCaptureFrom(int userVideoCaptureFrom) {
        this.userVideoCaptureFrom = userVideoCaptureFrom;
    }

    /**
     * Returns null until the UI-thread runnable from the constructor has created the context.
     */
    public EglBase getEGLContext() {
        return eglBase;
    }

    /**
     * Passing null stops audio recording; a non-null callback is registered now, or again when
     * publishing starts if this attempt fails.
     */
    public void addAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback) {
        this.audioFrameCallback = audioFrameCallback;
        tryToAddAudioFrameCallback();
    }

    /**
     * The retry flag is cleared first and set again only on a nonzero native result, so one
     * success cancels any pending retry.
     */
    private void tryToAddAudioFrameCallback(){
        needTryOnAddPub = false;
        if(audioFrameCallback !=null){
            int ret = core_start_record_audio(handle_call,audioFrameCallback);
            if(ret != 0){
                needTryOnAddPub = true;
            }
        }else{
            core_stop_record_audio(handle_call);
        }
    }

    private interface initEncoderCallback{
        void callback();
    }

    protected interface initRendererCallback {
        void callback();
    }

    /**
     * The renderer and its events are set up inside a UI-thread runnable; the subscription follows
     * only if the name is in userTable at that moment.
     */
    private void initRenderer(final QHExternalRenderCallback externalRenderCallback, final String name) {
        GPLog.GPLOG(getClass(), "initRenderer start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcOutSideExRenderer exRendererView = new GPWebrtcOutSideExRenderer(name, externalRenderCallback);
                exRendererView.setRendererEvents(new RendererCommon.RendererEvents() {
                    // The last resolution reported by onFrameResolutionChanged, so the first-frame
                    // statistic sends real size instead of 0x0 when that event came first.
                    private int videoWidth;
                    private int videoHeight;

                    @Override
                    public void onFirstFrameRendered() {
                        onFirstFrame(name,videoWidth,videoHeight);
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth,
                            int videoHeight, int rotation) {

                       this.videoWidth = videoWidth;
                       this.videoHeight = videoHeight;

                    }
                });
                if(userTable.containsKey(name)){
                    int gid = userTable.get(name);
                    addSub(name, gid, exRendererView);
                }
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }

    /**
     * Each Surface renderer gets its own new EglBase instead of the manager's shared context.
     */
    private void initRenderer(final Surface view, final String name) {
        GPLog.GPLOG(getClass(),"initRenderer start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EglBase eglBase = EglBase.create();
                GPWebrtcExRendererView exRendererView = new GPWebrtcExRendererView(view,eglBase.getEglBaseContext());
                exRendererView.setRendererEvents(new RendererCommon.RendererEvents() {
                    private int videoWidth;
                    private int videoHeight;

                    @Override
                    public void onFirstFrameRendered() {
                        onFirstFrame(name,videoWidth,videoHeight);
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth,
                            int videoHeight, int rotation) {

                       this.videoWidth = videoWidth;
                       this.videoHeight = videoHeight;

                    }
                });
                if(userTable.containsKey(name)){
                    int gid = userTable.get(name);
                    addSub(name, gid, exRendererView);
                }
            }
        });
        GPLog.GPLOG(getClass(),"initRenderer end");
    }

    /**
     * With useBase true the view shares the manager's EGL context and is remembered for the
     * geometry that onState reports; with useBase false it gets a new context. The callback runs
     * after init inside the UI-thread runnable.
     */
    public void initRenderer(final SurfaceViewRenderer view, final boolean useBase, final initRendererCallback callback, final boolean isPub) {
        GPLog.GPLOG(getClass(),"initRenderer start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(useBase){
                    view.init(GPWebRtcManager.this.eglBase.getEglBaseContext(),null, isPub);
                    GPWebRtcManager.this.view = view;
                }else{
                    EglBase eglBase = EglBase.create();
                    view.init(eglBase.getEglBaseContext(),null, isPub);
                }
                callback.callback();
            }
        });
        GPLog.GPLOG(getClass(),"initRenderer end");
    }
    /**
     * Runs at the front of the handler queue and blocks the caller until done; frames are dropped
     * until publishing has started and while no session exists.
     */
    public void onTextureFrame(final int textureId, final float[] transformMatrix, final long ts, final int x, final int y, final int w, final int h, final int iw, final int ih, final int rotation) {
        ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
            @Override
            public void run() {
                if(GPWebRtcManager.this.canTurnFrame.get() && GPWebRtcManager.this.handle_call>0){
                    GPWebRtcManager.this.core_pub_on_texture(GPWebRtcManager.this.handle_call,textureId,transformMatrix,ts,x,y,w,h,iw,ih,rotation);
                }
            }
        });

    }

    /**
     * Unlike onTextureFrame this is not gated by canTurnFrame, only by a live session; ow/oh come
     * from the current video profile.
     */
    public void onFrameData(final byte[] data, final long ts, final int w, final int h) {
        ThreadUtils.invokeAtFrontUninterruptibly(handler,new Runnable() {
            @Override
            public void run() {
                if(GPWebRtcManager.this.handle_call>0){
                    GPWebRtcManager.this.core_pub_on_frame(GPWebRtcManager.this.handle_call,data,w,h,GPWebRtcManager.this.videoProfile.getWidth(),GPWebRtcManager.this.videoProfile.getHeight());
                }
            }
        });

    }
    /**
     * The heartbeating flag keeps a second call from starting another thread. The loop polls every
     * millisecond, sends the state report and mix feedback check every 2 seconds and heartbeats
     * every 60 seconds, and sends both at once on the first pass.
     */
    private void startHeartBeat() {
        if (!this.heartBeating) {
            this.heartBeating = true;
            this.heartBeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (GPWebRtcManager.this.heartBeating) {
                        try {
                            if (GPWebRtcManager.this.lastStateReportTime == 0L || System.currentTimeMillis() - GPWebRtcManager.this.lastStateReportTime >= 1000L * 2) {
                                onState(false);// 状态2秒上报
                                onMixStreamState();
                                GPWebRtcManager.this.lastStateReportTime = System.currentTimeMillis();
                            }

                            if (GPWebRtcManager.this.lastHeartBeatTime == 0L || System.currentTimeMillis() - GPWebRtcManager.this.lastHeartBeatTime >= 1000L * 60) {
                                GPWebRtcManager.this.onHeartBeatState();
                                GPWebRtcManager.this.onRemoteHeartBeatState();
                                GPWebRtcManager.this.lastHeartBeatTime = System.currentTimeMillis();
                            }

                            // A 1 ms poll keeps the time checks above close to their 2-second and
                            // 60-second marks.
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.heartBeatThread.setName("GPWebrtcHeartbeat");
            this.heartBeatThread.start();
        }
    }

    /**
     * Clearing the flag and joining lets the current loop pass finish before the final report
     * (over = true) is sent, so the two never overlap.
     */
    private void stopHeartBeat() {
        if (heartBeating) {
            this.heartBeating = false;
            try {
                this.heartBeatThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onState(true);
            this.heartBeatThread = null;
        }
    }

    public void setStreamMode(int mode){
        this.streamMode = mode;
    }
    /**
     * tt is milliseconds since the first report and td milliseconds since the previous one, e.g.
     * reports at 0 and 2000 ms give tt 0/td 0, then tt 2000/td 2000. The role here comes from
     * comparing the local SN with the channel name, not from the isHost field.
     */
    private void onState(boolean over) {
        if (stateStartTime == 0L) {
            stateStartTime = System.currentTimeMillis();
        }
        long tt = System.currentTimeMillis() - stateStartTime;
        long td = 0L;
        if (this.stateLastTime != 0L) {
            td = System.currentTimeMillis() - stateLastTime;
        }
        String mySn = QHLiveCloudConfig.getInstance().getSN();
        boolean isHost = mySn.equals(this.channelName);
        if (over) {
            // Bitrate 0 marks the final report sent from stopHeartBeat.
            stateTabel.put("br", "0");
        }
        prepareRtcSimpleState();
        stateTabel.put("tt", tt + "");
        stateTabel.put("td", td + "");
        stateTabel.put("rtc_role", isHost ? "anchor" : "guest");
        stateTabel.put("rtc_roomsn", this.channelName);
        stateTabel.put("rtc_rolesn", mySn);
        stateTabel.put("rtc_qliveid", isHost ? "0" : gid + "");
        stateTabel.put("rtc_fps", rtcSimpleState.getAverageFPS() + "");
        stateTabel.put("rtc_sbr", rtcSimpleState.getAbsoluteBPS() + "");
        stateTabel.put("rtc_tq", rtcSimpleState.getState() + "");
        String dst = QHLiveCloudConfig.getInstance().getMainAddr();
        // rtc_ctx holds the main address, the geometry of the remembered local view (or defaults)
        // and the output size as JSON strings.
        JSONObject json = new JSONObject();
        try {
            json.put("dst",dst);
            json.put("mix_dst", dst);
            json.put("x", ""+(int)(this.view!=null?this.view.getX():0));
            json.put("y", ""+(int)(this.view!=null?this.view.getY():0));
            json.put("width", ""+(this.view!=null?this.view.getWidth():360));
            json.put("height", ""+(this.view!=null?this.view.getHeight():640));
            json.put("out_width", videoProfile.getWidth()+"");
            json.put("out_height", videoProfile.getHeight()+"");
            json.put("mode", streamMode+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String rtc_ctx = json.toString();
        stateTabel.put("rtc_ctx", rtc_ctx);
        String content = getKvList(stateTabel);
        // The fields are URL-encoded as key=value pairs joined by '&' and passed with the config
        // sid to the native reporter.
        notify_rtc_stream_status(config.getSid(), content);
        stateLastTime = System.currentTimeMillis();
    }

    /**
     * totalDuration is whole seconds since stateStartTime, e.g. 125400 ms gives 125; in the
     * heartbeat loop onState runs first, so stateStartTime is already set.
     */
    private void onHeartBeatState() {
        HashMap<String,Object> hashMapDot = new HashMap<>();
        long totalDuration = (System.currentTimeMillis()-stateStartTime)/1000;
        prepareRtcState();
        prepareRtcSimpleState();
        hashMapDot.put("channel", channelName);
        hashMapDot.put("totalDuration", totalDuration);
        hashMapDot.put("txBytes", rtcState.getBytesSent());
        hashMapDot.put("rxBytes", rtcState.getBytesRecv());
        hashMapDot.put("txKBitRate", -1);
        hashMapDot.put("rxKBitRate", -1);
        hashMapDot.put("txAudioKBitRate", -1);
        hashMapDot.put("rxAudioKBitRate", -1);
        hashMapDot.put("txVideoKBitRate", -1);
        hashMapDot.put("rxVideoKBitRate", -1);
        hashMapDot.put("cpuTotalUsage", -1);
        hashMapDot.put("cpuAppUsage", -1);
        hashMapDot.put("sentBitrate", rtcSimpleState.getAbsoluteBPS());
        hashMapDot.put("sentFrameRate", rtcSimpleState.getAverageFPS());
        hashMapDot.put("txQuality", -1);
        hashMapDot.put("rxQuality", -1);
        hashMapDot.put("streamId", this.optionalUid);
        notifyHostinStat.notifyStat(303,0, hashMapDot);
    }

    /**
     * Sends one 313 statistic per subscribed stream. The shared receive-state objects are refilled
     * for each handle, so values must be read before the next pass of the loop.
     */
    private void onRemoteHeartBeatState() {
        for (Map.Entry<String, Integer> sub : subTable.entrySet()) {
            String k = sub.getKey();
            int handle_sub = sub.getValue();
            prepareRecvState(handle_sub);
            HashMap<String,Object> hashMap = new HashMap<>();
            hashMap.put("channel", channelName);
            hashMap.put("uid", k);
            hashMap.put("delay", audioReceiveState.getDelayEstimateMs());
            hashMap.put("width", videoReceiveState.getWidth());
            hashMap.put("height", videoReceiveState.getHeight());
            hashMap.put("receivedBitrate", -1);
            hashMap.put("videoFPS", videoReceiveState.getRenderFrameRate());
            hashMap.put("rxStreamType", -1);
            hashMap.put("streamId", k);
            hashMap.put("rxQuality", -1);
            notifyHostinStat.notifyStat(313, 0, hashMap);
        }

    }
    /**
     * With a 10-second interval, the 2-second checks send once more than 10000 ms have passed, so
     * gaps come out near 12 seconds.
     */
    private void onMixStreamState() {
        long fbTime=System.currentTimeMillis()-lastFeedBackTime;
        if(fbTime>mFeedBackStatusInterval*1000){
            if (mFeedBack != null) {
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,mMixStreamRegions,false,false,0);
            }
            lastFeedBackTime=System.currentTimeMillis();
        }
    }

    /**
     * Builds key=value pairs with only the value URL-encoded, in HashMap iteration order, e.g.
     * {tt=2000} gives "tt=2000"; null or empty input gives "".
     */
    private String getKvList(HashMap<String, String> original) {
        if (original != null && original.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (String key : original.keySet()) {
                try {
                    Object value = original.get(key);
                    sb.append(key);
                    sb.append('=');
                    sb.append(URLEncoder.encode(value.toString(), "utf-8"));
                    sb.append('&');
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // 最后一个&干掉
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Clears only the three tables; native handles, the handler thread, renderers and
     * needReleaseView are left as they are.
     */
    public void release() {
        userTable.clear();
        subTable.clear();
        stateTabel.clear();
    }

    /**
     * Returns 1 when no session or publisher exists; otherwise it sends statistic 309 first and
     * returns the native result, with muted passed as 1 or 0.
     */
    public int muteLocalVideoStream(boolean muted){
        int ret = 1;
        if(this.handle_call>0&&this.handle_pub>0){
            HashMap<String,Object> hashMap = new HashMap<>();
            hashMap.put("channel", channelName);
            hashMap.put("uid", this.optionalUid);
            hashMap.put("muted", muted);
            hashMap.put("type", "video");
            notifyHostinStat.notifyStat(309,0,hashMap);
            ret = core_turn_local_video(this.handle_call,this.handle_pub,muted?1:0);
        }
        return ret;
    }

    /**
     * Returns 1 when there is no session or the name has no subscription; a null uid is looked up
     * as "null".
     */
    public int muteRemoteVideoStream(String uid, boolean muted){
        int ret = 1;
        if(handle_call>0){
            String name = "" + uid;
            if(this.subTable.containsKey(name)){
                int handle_sub = subTable.get(name);
                ret = core_turn_remote_video(handle_call, handle_sub,muted?1:0);
            }
        }
        return ret;
    }

    /**
     * The native results are ignored; 0 means only that a session existed.
     */
    public int muteAllRemoteVideoStreams(boolean muted){
        int ret = 0;
        if(handle_call>0){
            for(String key : this.subTable.keySet()){
                int handle_sub = subTable.get(key);
                core_turn_remote_video(handle_call,handle_sub,muted?1:0);
            }
        }else{
            ret = 1;
        }
        return ret;
    }

    /**
     * Same rules as muteLocalVideoStream, with type "audio" in the 309 statistic.
     */
    public int muteLocalAudioStream(boolean muted){
        int ret = 1;
        if(this.handle_call>0&&this.handle_pub>0){
            HashMap<String,Object> hashMap = new HashMap<>();
            hashMap.put("channel", channelName);
            hashMap.put("uid", this.optionalUid);
            hashMap.put("muted", muted);
            hashMap.put("type", "audio");
            notifyHostinStat.notifyStat(309,0,hashMap);
            ret =  core_turn_local_audio(this.handle_call,this.handle_pub,muted?1:0);
        }
        return ret;
    }

    /**
     * Unlike muteRemoteVideoStream, a live session with an unknown name returns 0 here; only a
     * missing session returns 1.
     */
    public int muteRemoteAudioStream(String uid, boolean muted){
        int ret = 0;
        if(handle_call>0){
            String name = "" + uid;
            if(this.subTable.containsKey(name)){
                int handle_sub = subTable.get(name);
                ret = core_turn_remote_audio(handle_call, handle_sub,muted?1:0);
            }
        }else{
            ret = 1;
        }
        return ret;
    }

    /**
     * The native results are ignored; 0 means only that a session existed.
     */
    public int muteAllRemoteAudioStreams(boolean muted){
        int ret = 0;
        if(handle_call>0){
            for(String key : this.subTable.keySet()){
                int handle_sub = subTable.get(key);
                core_turn_remote_audio(handle_call,handle_sub,muted?1:0);
            }
        }else{
            ret = 1;
        }
        return ret;
    }

    /**
     * Only stores the config; it is sent with the next feedback, whether from a join, a region
     * update, the periodic check or leave.
     */
    public void setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig mixStreamConfig) {
        mMixStreamConfig = mixStreamConfig;
    }

    /**
     * Stores the regions and sends feedback at once, paired with the last stored mix config.
     */
    public void updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] mixStreamRegions){
        mMixStreamRegions=mixStreamRegions;
        if (mFeedBack != null) {
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,mMixStreamRegions,false,false,0);
        }

    }
    public void setUseHw(boolean value) {
        this.useHW = value?1:0;
    }
    /**
     * Each prepare method fills a state object created in the constructor through a native call on
     * handle_call, overwriting the values from the previous call.
     */
    private void prepareSendState(){
        core_get_send_state(handle_call,audioSendState,videoSendState);
    }

    private void prepareRecvState(int handle_sub){
        core_get_recv_state(handle_call,handle_sub,audioReceiveState,videoReceiveState);
    }

    private void prepareRtcState(){
        core_get_rtc_state(handle_call,rtcState);
    }

    private void prepareRtcSimpleState(){
        core_get_rtc_simple_state(handle_call,rtcSimpleState);
    }
    private native int core_turn_local_video(int handle_call, int handle_pub, int muted);

    private native int core_turn_local_audio(int handle_call, int handle_pub, int muted);

    private native int core_get_rtc_simple_state(int handle_call, GPRtcSimpleState stat);

    private native int core_get_rtc_state(int handle_call, GPRtcState stat);

    private native int core_get_recv_state(int handle_call, int handle_sub, GPAudioReceiveState aud, GPVideoReceiveState vid);

    private native int core_get_send_state(int handle_call, GPAudioSendState aud, GPVideoSendState vid);

    /**
     * The ssrc argument receives the publish id chosen in startPublish (1 for a host, gid for a
     * guest).
     */
    private native int core_add_pub(int handle_call, int width, int height, int fps, int bitrate, int hybird, int ssrc, int mode);

    /**
     * Java picks between these two overloads by the static type of the view argument at each call
     * site.
     */
    private native int core_add_sub(int handle_call, SurfaceViewRenderer view, int gid, int useHw);

    private native int core_add_sub(int handle_call, VideoRenderer.Callbacks view, int gid, int useHw);

    private native int core_apply_guest(int handle_call);

    private native int core_session_connect(int handle_call);

    /**
     * main is 1 for the host and 0 for a guest; the callback object receives this session's native
     * events.
     */
    private native int core_create_session(Context context,int bitrate, String sid, String uid, int main, GPWebrtcEventCallback callback);

    private native void core_del_pub(int handle_call, int handle_pub);

    private native int core_del_sub(int handle_call, int handle_sub);

    private native int core_destroy_session(int handleCall);

    private native int core_pub_create_hwcodec(int handleCall, EglBase.Context eglBaseContext);

    private native int core_pub_create_surface_helper(int handleCall, EglBase.Context eglBaseContext);

    private native void core_pub_on_frame(int handle_call,byte[] data, int w, int h, int ow, int oh);

    private native int core_pub_on_texture(int handle_call, int textureId, float[] transformMatrix, long ts, int x, int y, int w, int h, int iw, int ih, int rotation);

    private native int core_pub_start(int handle_call, int handle_pub);

    private native int core_pub_stop(int handle_call, int handle_pub);

    private native void core_quit_guest(int handle_call);

    private native int core_start_record_audio(int handle_call, QHHostinAudioFrameCallback audioFrameCallback);

    private native int core_stop_record_audio(int handle_call);

    private native int core_sub_start(int handle_call, int handle_sub);

    private native int core_sub_stop(int handle_call, int handle_sub);

    private native int core_turn_remote_audio(int handle_call, int handle_sub, int muted);

    private native int core_turn_remote_video(int handle_call, int handle_sub, int muted);

    /**
     * Takes the URL-encoded key/value string built by getKvList together with the config sid.
     */
    private native void notify_rtc_stream_status(String sid, String ctx);

}
