/*
 * Wraps a native Publish session for live streaming: it feeds it camera or external video frames
 * and microphone audio, and passes its events on to the app's RecorderCallBack. The usual order of
 * calls is setConfig, then createSession (moves to the init state), then setInput, then optionally
 * prepare for scheduling, then start (opens stats, starts the timer and inputs, and connects). The
 * publisher's EVENT_STREAM_CONNECT event enables encoding, pauseRecorder and resumeRecorder switch
 * between paused and connected, and stop tears the session down on background threads. The
 * playState integer is shared by the capture callbacks, the timer and the control methods, and
 * every encode call runs only while it equals PLAY_STREAM_CONNECT. A one-second timer samples the
 * bytes sent to derive an upload speed.
 */
package com.qihoo.livecloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.recorder.Publish;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderStateCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.input.WaterMarker;
import com.qihoo.livecloud.recorder.input.audio.AudioInput;
import com.qihoo.livecloud.recorder.input.camera.CameraInput;
import com.qihoo.livecloud.recorder.setting.BaseSettings.EAudioCodecID;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements RecorderCallBack itself, so the Publish session reports to this object, which
 * forwards to the app's callBack and updates playState on the way.
 */
public class LiveCloudRecorder implements RecorderCallBack {

    private static final String TAG = "LiveCloudRecorder";

    /**
     * Process-wide instance handed out by staticCreate and cleared by release.
     */
    private static LiveCloudRecorder mCloudRecorder = null;

    private Publish mPublish = null;

    private CameraInput mVideoInput = null;

    private InputCallBack mVideoInputCallBack = null;

    private AudioInput mAudioInput = null;

    private InputCallBack mAudioInputCallBack = null;

    private RecorderCallBack callBack;

    private RecorderStateCallBack recorderStateCallBack;

    /**
     * Holds one of the PLAY_ constants below and starts at PLAY_LIVE_UNINIT; the capture callbacks
     * read it on their own threads to decide between encoding and dropping a frame.
     */
    private int playState = 0;

    /**
     * Transitions in this class: createSession sets INIT, start moves INIT to START, the
     * publisher's connect event sets STREAM_CONNECT, pauseRecorder sets PAUSE, resumeRecorder
     * returns PAUSE to STREAM_CONNECT, stop sets STOP and release sets UNINIT.
     */
    private static final int PLAY_LIVE_UNINIT = 0;

    private static final int PLAY_LIVE_INIT = 1;

    private static final int PLAY_LIVE_START = 2;

    private static final int PLAY_STREAM_CONNECT = 3;

    private static final int PLAY_LIVE_PAUSE = 4;

    private static final int PLAY_LIVE_STOP = 5;

    /**
     * Default scheduling address; prepare replaces it unless test_setSchedulingUrl was called or
     * the config's cid contains the substring checked there.
     */
    private String mUrl = "http://g2.live.example/";

    /**
     * Protocol argument passed to the scheduling request in prepare.
     */
    private int mProto = 1;

    /**
     * doPreview attaches the camera preview only when this holds a SurfaceView or TextureView;
     * release clears it.
     */
    private View displayView = null;

    private PublishSettings mPublishSettings = null;

    /**
     * Set by test_setSchedulingUrl so that prepare keeps that URL instead of switching to the
     * other default.
     */
    private boolean mSetScheduleUrl = false;

    /**
     * Kept from setInput so the audio input can be rebuilt with the same context and settings
     * after pauseRecorder discards it.
     */
    private Context mContext;
    private MediaSettings mMediaSettings;

    private LiveCloudConfig mLiveCloudConfig;

    /**
     * True - build Resume push. False - build Non-resume push
     */
    private boolean mResumePush = false;

    /**
     * resumePush picks the respawn path in connect, makes prepare return at once, and skips the
     * schedule teardown in stop.
     */
    public LiveCloudRecorder(boolean resumePush) {
        mResumePush = resumePush;
        if (Logger.LOG_ENABLE) Logger.d(TAG, "mResumePush=" + mResumePush);
    }

    /**
     * Passed as the custom-data argument of the scheduling request in prepare.
     */
    private String userData = null; //用户自定义数据

    private int interval = 3000;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }


    /**
     * 测试环境调度地址
     *
     * @param url
     */
    public void test_setSchedulingUrl(String url) {
        if (Logger.LOG_ENABLE) Logger.e(TAG, "Set Schedule url=" + url);
        mUrl = url;
        // With this flag set, prepare keeps the URL given here.
        mSetScheduleUrl = true;
    }

    /**
     * 断线重连使用
     * 如果是重连连接，需要将原来SN内容设置给Publish.
     */
    private String mInfo = null;
    /**
     * Read only on the resume-push path of connect: respawn is called only when mInfo is non-null
     * and mLen is non-zero; otherwise TERROR_NOT_SET_RESPAWN is reported.
     */
    private int mLen = 0;

    /**
     * 断线重连使用
     * 如果是重连连接，需要将原来SN内容设置给Publish.
     *
     * @param info
     * @param len
     */
    public void setRespawn(String info, int len) {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "setRespawn len=" + len);
        mInfo = info;
        mLen = len;
    }

    /**
     * 启动调度API
     * 设置调用信息
     *
     * @param userData
     */
    public void setScheduleUserData(String userData) {
        if (Logger.LOG_ENABLE) Logger.e(TAG, "setScheduleUserData=" + userData);
        this.userData = userData;
    }

    /**
     * 设置协议类型
     *
     * @param proto
     */
    public void test_setProto(int proto) {
        mProto = proto;
    }

    /**
     * Returns the existing instance when there is one, in which case the resumePush argument has
     * no effect; after release the next call builds a new instance.
     */
    public static LiveCloudRecorder staticCreate(boolean resumePush) {
        if (mCloudRecorder == null) {
            mCloudRecorder = new LiveCloudRecorder(resumePush);
        }
        return mCloudRecorder;
    }

    /**
     * Static, so it can run before any recorder instance exists; it returns the native init result
     * unchanged.
     */
    public static int init() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "init");
        return Publish.initPublish();
    }

    public static int unInit() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "unInit");
        return Publish.unInitPublish();
    }

    /**
     * Throws when setConfig has not been called. An existing publisher is reused. Only a positive
     * result registers this object as the publisher's callback and moves to PLAY_LIVE_INIT, the
     * one state start() acts on; a zero or negative result leaves the state as it was.
     */
    public int createSession(PublishSettings publishsetting) throws NullPointerException {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "createSession");

        if (publishsetting == null) throw new NullPointerException("Publishsetting is null");

        if (mLiveCloudConfig == null) throw new NullPointerException("LiveCloudConfig is null");

        int ret = -1;
        if (Logger.LOG_ENABLE) Logger.d(TAG, "cid=" + mLiveCloudConfig.getCid());
        if (mPublish == null) {
            mPublish = new Publish();
        }
        mPublishSettings = publishsetting;
        ret = mPublish.createPublishSesion(publishsetting);
        if (ret > 0) {
            mPublish.setPublishCallBack(this);
            playState = PLAY_LIVE_INIT;
        }
        return ret;
    }

    /**
     * If the resume push, no need schedule; connect uses respawn.
     *
     * @return
     */
    public int prepare() {

        if (Logger.LOG_ENABLE) Logger.d(TAG, "prepare");
        // Returns -1 on every path, so the scheduling outcome is known only from scheduleCallback
        // on the app's callBack. Needs setConfig and createSession first, because their fields are
        // dereferenced. Resume push and file-only recording skip scheduling.
        int ret = -1;

        if (mResumePush) {
            if (Logger.LOG_ENABLE) Logger.e(TAG, "Resume push, no need prepare.");
            return ret;
        }

        if (mLiveCloudConfig == null) throw new NullPointerException("LiveCloudConfig is null");

        if (mPublishSettings == null) throw new NullPointerException("Publishsetting is null");

        // A value of 1 means the session records only to a file, so there is no server to
        // schedule.
        if (mPublishSettings.getOnlyToFile() == 1) {
            if (Logger.LOG_ENABLE) Logger.e(TAG, "MP4 Recorder, no need prepare.");
            return ret;
        }

        // Without an explicit scheduling URL, the default is swapped unless the cid contains this
        // substring.
        if (!mSetScheduleUrl && !getConfig().getCid().contains("bralefen")) {
            mUrl = "http://g.live.example/";
        }
        if (Logger.LOG_ENABLE) Logger.e(TAG, "Schedule url is " + mUrl);

        // Only the sid, the URL, userData, mProto and the sign vary; the other arguments are
        // fixed. The callback reads mPublish when an event arrives, not when the request is made.
        Schedule.scheduleDoscheduling(getConfig().getSid(), mUrl, 0, 0, "0", userData, 1, mProto, null, null, mLiveCloudConfig.getSign(), new ScheduleCallBack() {

            @Override
            public void scheduleState(int event, String sid, ServerAddrs serverAddrs) {
                if (Logger.LOG_ENABLE) Logger.e(TAG, "scheduleState enent=" + event + " sid=" + sid);
                if (serverAddrs != null && Logger.LOG_ENABLE) Logger.e(TAG, serverAddrs.toString());
                // Event 4 is forwarded only when server addresses are present and their protocol
                // is 2 or 3; event 5 is forwarded with protocol 0 and null fields. Any other event
                // is only logged.
                if (event == 4) {
                    if (callBack != null && serverAddrs != null && (serverAddrs.getProto() == 2 || serverAddrs.getProto() == 3)) {
                        callBack.scheduleCallback(mPublish.getSessionID(), serverAddrs.getProto(), serverAddrs.getSn(), serverAddrs.getAppKey(), serverAddrs.getMainAddr());
                    }
                } else if (event == 5) {
                    if (callBack != null) {
                        callBack.scheduleCallback(mPublish.getSessionID(), 0, null, null, null);
                    }
                }
            }
        });
        return ret;
    }

    /**
     * 设置视频编码的相关参数
     *
     * @param ms
     */
    private void setMediaSetting(MediaSettings ms) {
        // ret stays -1 when ms or mPublish is null, so those cases are also reported as
        // EVENT_SET_INPUT_FAILED (index -1); the session id is 0 when there is no publisher. Any
        // non-zero native result is reported the same way.
        int ret = -1;
        if (ms != null) {
            if (mPublish != null) {
                ret = Publish.setMediaSetting(mPublish.getSessionID(), ms);
            }
        }

        if (ret != 0) {
            if (mPublish != null) {
                doErrorCallback(mPublish.getSessionID(), EVENT_CODE.EVENT_SET_INPUT_FAILED, ret, null);
            } else {
                doErrorCallback(0, EVENT_CODE.EVENT_SET_INPUT_FAILED, ret, null);
            }
        }
    }

    /**
     * 设置数据源
     *
     * @param context
     * @param inputVideoType 0 - 摄像头输入，2 - SurfaceOpenGL输入
     * @param camera         从SurfaceOpenGL输入时无意义
     * @param ms
     */
    public void setInput(final Context context, int inputVideoType, Camera camera, MediaSettings ms) {
        // Type 2 creates no CameraInput, so initVideoInputCallBack does nothing there unless a
        // camera input survives from earlier. Type 0 builds the camera input and its preview. Any
        // other type only stores the context. In both paths, audio capture is set up only when
        // isNeedAudioEncode holds.
        if (ms == null) throw new NullPointerException("MediaSettings is null");

        if (Logger.LOG_ENABLE) Logger.d(TAG, "setInput inputVideoType=" + inputVideoType);
        mContext = context;
        if (inputVideoType == 2) {
            // Assigned before isNeedAudioEncode runs, since that method reads this field.
            mMediaSettings = ms;
            setMediaSetting(ms);
            initVideoInputCallBack();

            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, ms);
            }
        } else if (inputVideoType == 0) {
            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }
            // The preview is started before the settings carrying this camera are pushed to the
            // publisher and the camera input.
            if (camera != null) camera.startPreview();

            setMediaSetting(ms);
            ms.setCamera(camera);
            initVideoInputCallBack();

            // Must come before isNeedAudioEncode below, which reads mMediaSettings.
            mMediaSettings = ms;
            doPreview(camera);
            mVideoInput.init(context, ms);
            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, ms);
            }
        }
    }

    /**
     * 是否需要本地音频编码
     *
     * @return
     */
    private boolean isNeedAudioEncode() {
        // True only for PCM input with AAC output, because only then is raw microphone audio
        // captured and encoded here; any other pair leaves audio capture unset. Needs
        // mMediaSettings to be non-null.
        return (mMediaSettings.getInputAudioFormat() == EAudioCodecID.A_CODEC_ID_PCM && mMediaSettings.getOutputAudioFormat() == EAudioCodecID.A_CODEC_ID_AAC);
    }

    @Deprecated
    private boolean doPreview(Camera camera) {
        // A SurfaceView is attached through its holder and a TextureView through its surface
        // texture. The result is true only when attaching succeeded; a failure is printed and
        // gives false.
        boolean usePreview = false;
        if (displayView == null) {
            usePreview = false;
        } else if (displayView instanceof SurfaceView) {
            try {
                SurfaceView mSurfaceView = (SurfaceView) displayView;
                camera.setPreviewDisplay(mSurfaceView.getHolder());
                usePreview = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (displayView instanceof TextureView) {
            try {
                TextureView mTextureView = (TextureView) displayView;
                camera.setPreviewTexture(mTextureView.getSurfaceTexture());
                usePreview = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return usePreview;
    }

    public void start() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "start");
        // Acts only in PLAY_LIVE_INIT, so a second call, or a call before a successful
        // createSession, does nothing.
        if (playState == PLAY_LIVE_INIT) {

            if (mLiveCloudConfig != null) Stats.pubOpen(mLiveCloudConfig.getSid());

            // The speed timer starts with the stream, and stop cancels it.
            initTimer();

            if (mVideoInput != null) {
                mVideoInput.start();
            }

            if (mAudioInput != null) {
                mAudioInput.start();
            }
            // Set before connect() so that a connect event raised during that call lands after
            // this assignment rather than being overwritten by it. Frames are still dropped in
            // START until that event arrives.
            playState = PLAY_LIVE_START;
            connect();
        }
    }

    public synchronized void stop(final int reason) {
        // Same as a stop with isSwithToHostin false.
        stop(reason, false);
    }

    public synchronized void stop(final int reason, boolean isSwithToHostin) {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "stop");
        // Only the first call after a session does the teardown; later calls only cancel the timer
        // again.
        if (playState != PLAY_LIVE_STOP) {
            playState = PLAY_LIVE_STOP;

            // The video input is stopped synchronously, while the publisher and audio are released
            // on background threads below.
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput.unInit();
                mVideoInput = null;
            }

            if (mVideoInputCallBack != null) {
                mVideoInputCallBack = null;
            }

            // a session created right after stop() gets a publisher of its own
            final Publish publish = mPublish;
            // Both fields are captured so the thread works on the session being stopped even if
            // setConfig or createSession run again meanwhile.
            final LiveCloudConfig config = mLiveCloudConfig;
            mPublish = null;
            new Thread() {
                public void run() {
                    if (publish != null) {
                        publish.freePublishSesion(reason, isSwithToHostin);
                    }
                    if (config != null) {
                        Stats.pubDestroy(config.getSid());
                        // prepare skips scheduling for resume push, so there is no schedule to
                        // destroy then.
                        if (!mResumePush) {
                            Schedule.scheduleDestroy(config.getSid());
                        }
                    }
                }
            }.start();

            // Audio capture is torn down on its own thread, separately from the publisher release.
            new Thread() {
                public void run() {
                    if (mAudioInput != null) {
                        mAudioInput.stop();
                        mAudioInput.unInit();
                        mAudioInput = null;
                    }

                    if (mAudioInputCallBack != null) {
                        mAudioInputCallBack = null;
                    }
                }
            }.start();

        }

        // Runs on every call; the timer must be cancelled because a cancelled java.util.Timer
        // cannot schedule again, so initTimer builds a new one.
        unInitTimer();
    }

    public void setCallBack(RecorderCallBack callBack) {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "setCallBack");
        this.callBack = callBack;
    }

    public void setRecorderStateCallBack(RecorderStateCallBack cb) {
        this.recorderStateCallBack = cb;
    }

    public void release() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "release");
        // UNINIT keeps start() inactive until createSession succeeds again, and clearing the
        // singleton makes staticCreate build a fresh instance.
        playState = PLAY_LIVE_UNINIT;
        if (displayView != null) {
            displayView = null;
        }
        mCloudRecorder = null;
    }

    public void videoInput(byte[] roData, int length, long inputStamp) {
        // The field is copied once, so stop() setting mPublish to null between the check and the
        // encode call cannot cause a null dereference; frames arriving before the connect event
        // are dropped. Type 1 marks video for encode.
        Publish publish = mPublish;
        if (publish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                publish.encode(roData, length, 1, inputStamp);
            } else {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, "videoInput drop");
            }
        }
    }

    public void audioInput(byte[] roData, int audioLength, long inputStamp) {
        // Same pattern as videoInput, with type 0 marking audio.
        Publish publish = mPublish;
        if (publish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, "audioInput audioLength=" + audioLength);
                publish.encode(roData, audioLength, 0, inputStamp);
            } else {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, "audioInput drop");
            }
        }
    }

    private void initVideoInputCallBack() {
        // Does nothing when no camera input exists. The callback object is created once and
        // reused, but is attached again on each call.
        if (Logger.LOG_ENABLE) Logger.d(TAG, "initVideoInputCallBack");
        if (mVideoInput != null) {
            if (mVideoInputCallBack == null) {
                mVideoInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] roData, int width, int height) {

                        // The app's preview callback gets the same frames the encoder gets, and
                        // only while connected.
                        if (playState == PLAY_STREAM_CONNECT && mCloudPreviewCallback != null) {
                            mCloudPreviewCallback.onPreviewFrame(roData, width, height);
                        }
                        Publish publish = mPublish;
                        if (publish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                if (Logger.LOG_ENABLE)
                                    Logger.d(TAG, "width=" + width + " height=" + height + " type=1");
                                // NV21 frame: width * height * 3 / 2 bytes
                                publish.encode(roData, width * height * 3 / 2, 1, System.currentTimeMillis());
                            } else {
                                if (Logger.LOG_ENABLE)
                                    Logger.d(TAG, "drop width=" + width + " height=" + height + " type=1");
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, int type) {

                    }
                };
            }
            mVideoInput.setInputCallBack(mVideoInputCallBack);
        }
    }

    private void initAudioInputCallBack() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "initAudioInputCallBack");
        if (mAudioInput != null) {
            if (mAudioInputCallBack == null) {
                // Created once and kept across pause and resume: resumeRecorder attaches this same
                // object to each new AudioInput.
                mAudioInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] roData, int audioLength, int arg) {
                        Publish publish = mPublish;
                        if (publish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                publish.encode(roData, audioLength, 0, System.currentTimeMillis());
                            } else {
                                if (Logger.LOG_ENABLE)
                                    Logger.d(TAG, "drop audioLength=" + audioLength + " type=0");
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, int type) {
                        if (errCode == BaseInput.ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED) {
                            // restart audio capture of a connected stream (a paused one captures again on resume)
                            if (playState == PLAY_STREAM_CONNECT) {
                                // pauseRecorder discards the AudioInput and pauses the publisher;
                                // resumeAudioRecorder then builds and starts a new input and
                                // resumes the publisher.
                                pauseRecorder();
                                resumeAudioRecorder();
                            }
                        } else {
                            // Any other audio error is reported as TERROR_INPUT_AUDIO, with the
                            // input's error code as the index and session id 0 when there is no
                            // publisher.
                            if (mPublish != null) {
                                doErrorCallback(mPublish.getSessionID(), ERROR_CODE.TERROR_INPUT_AUDIO, errCode, null);
                            } else {
                                doErrorCallback(0, ERROR_CODE.TERROR_INPUT_AUDIO, errCode, null);
                            }
                        }
                    }
                };
            }
            mAudioInput.setInputCallBack(mAudioInputCallBack);
        }
    }

    private void connect() {
        // A successful call here does not set STREAM_CONNECT; that waits for the publisher's
        // connect event in recorderState.
        if (mResumePush) {
            if (Logger.LOG_ENABLE) Logger.d(TAG, "respawn");
            if (mInfo != null && mLen != 0) {
                mPublish.respawn(mInfo, mLen);
            } else {
                doErrorCallback(mPublish.getSessionID(), ERROR_CODE.TERROR_NOT_SET_RESPAWN, -1, null);
            }
        } else {
            if (Logger.LOG_ENABLE) Logger.d(TAG, "connect");
            int ret = -1;
            if (mPublish != null) {
                ret = mPublish.connect();
            }
            // A non-zero result, or -1 when there is no publisher, is reported as
            // EVENT_STREAM_CONNECT_FAIL.
            if (ret != 0) {
                if (mPublish != null) {
                    doErrorCallback(mPublish.getSessionID(), EVENT_CODE.EVENT_STREAM_CONNECT_FAIL, ret, null);
                } else {
                    doErrorCallback(0, EVENT_CODE.EVENT_STREAM_CONNECT_FAIL, ret, null);
                }
            }
        }
    }

    public void setMute(boolean ismute) {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "setMute=" + ismute);
        // Has no effect when there is no audio input: while paused, or when the settings do not
        // call for PCM-to-AAC encoding.
        if (mAudioInput != null) {
            mAudioInput.setMute(ismute);
        }
    }

    private int getMediaTansportInfo(MediaTransportInfo mti) {
        // Returns -1 and leaves mti untouched when there is no publisher.
        int ret = -1;
        if (mPublish != null) {
            ret = mPublish.getMediaTransportInfo(mti);
        }
        return ret;
    }

    //测速间隔 单位s
    private int speedTime = 1;
    //上传速度 单位kb
    private int speed = 0;

    public int getUploadSpeed(int ms) {
        // The argument sets how many one-second timer ticks lie between samples; zero or negative
        // becomes 1. The value returned is the last speed sample in KB per second, so a new
        // interval only affects later samples.
        if (ms <= 0) {
            speedTime = 1;
        } else {
            speedTime = ms;
        }
        return speed;
    }


    /**
     * Reused holder filled by the timer; getMediaTransportInfo returns null until the first
     * sample.
     */
    private MediaTransportInfo mti = null;

    public MediaTransportInfo getMediaTransportInfo() {
        return mti;
    }

    /**
     * lastSendByte is the byte count at the previous sample, and count is the number of timer
     * ticks since initTimer.
     */
    private long lastSendByte = 0;
    private long count = 0;

    /**
     * Example: with speedTime 2 and bytes sent going from 100000 to 104096, (4096 / 2) = 2048
     * bytes per second, stored as speed 2. Any positive rate below 1024 is shown as 1, so nonzero
     * traffic never reads 0. A byte count below the baseline restarts the baseline at zero.
     */
    private void speedTimer() {
        if (mti == null) {
            mti = new MediaTransportInfo();
        }
        getMediaTansportInfo(mti);
        if (mti.getBytes_sent() < lastSendByte) {
            lastSendByte = 0;
        }
        long bytesPerSecond = (mti.getBytes_sent() - lastSendByte) / speedTime;
        lastSendByte = mti.getBytes_sent();
        if (bytesPerSecond <= 0) {
            speed = 0;
        } else if (bytesPerSecond < 1024) {
            speed = 1;
        } else {
            speed = (int) (bytesPerSecond / 1024);
        }
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            // Runs on the Timer's own thread. With speedTime 3, speedTimer runs on ticks 3, 6, 9
            // and so on, which matches the divisor used there.
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    count++;

                    if ((count % speedTime) != 0) {

                    } else {
                        speedTimer();

                    }
                }
            };
            // The first run is immediate, and later runs are at fixed 1000 ms steps.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            count = 0;
        }
    }

    private void unInitTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Forwards to the app's callBack only; nothing happens when none is set. Callers pass the
     * session id, or 0 without a publisher, as sn.
     */
    public void doErrorCallback(final int sn, final int state, final int index, final String str) {
        if (callBack != null) {
            callBack.recorderState(sn, state, index, str);
        }
    }

    CloudPreviewCallback mCloudPreviewCallback = null;

    public void setCloudPreviewCallback(CloudPreviewCallback cloudPreviewCallback) {
        this.mCloudPreviewCallback = cloudPreviewCallback;
    }

    /**
     * Must be set before createSession and prepare, which throw NullPointerException without it.
     */
    public void setConfig(LiveCloudConfig config) {
        mLiveCloudConfig = config;
    }

    public LiveCloudConfig getConfig() {
        return mLiveCloudConfig;
    }

    /**
     * Keeps the last value applied by setAutoAdjustState; it changes only when a publisher existed
     * at that call.
     */
    private boolean autoAdjustState = false;


    @Override
    public void recorderState(int sn, int state, int index, String str) {
        // Every publisher event reaches the app before playState changes, so the app sees the
        // connect event before frames start to be encoded.
        if (callBack != null) {
            if (Logger.LOG_ENABLE) Logger.e(TAG, "recorderState pubEvent=" + state);
            callBack.recorderState(sn, state, index, str);
        }
        // This is the only place that enters PLAY_STREAM_CONNECT from START, which enables every
        // encode path; auto-bitrate events also go to the state callback.
        if (state == EVENT_CODE.EVENT_STREAM_CONNECT) {
            playState = PLAY_STREAM_CONNECT;
        } else if (state == EVENT_CODE.EVENT_AUTOADJUST_BITRATE) {
            if (recorderStateCallBack != null) {
                recorderStateCallBack.recorderState(sn, state, index);
            }
        }
    }

    @Override
    @Deprecated
    public void snCallback(int sn, String snStr) {
        if (callBack != null) {
            callBack.snCallback(sn, snStr);
        }
    }

    /**
     * 设置水印状态
     *
     * @param open true - show false - hide
     */
    public boolean setWaterMarkState(boolean open) {
        // True only when a publisher exists; the native result is not checked.
        boolean state = false;
        if (mPublish != null) {
            mPublish.setWaterMarkState(open);
            state = true;
        }
        return state;
    }

    /**
     * 添加水印图片
     *
     * @param bit
     * @param left
     * @param top
     * @return
     */
    public boolean addWaterMark(Bitmap bit, int left, int top, int rote) {
        // A non-zero angle rotates the bitmap about its centre and recycles the original. Bitmaps
        // without alpha or with odd dimensions return false. For a 100x50 bitmap, buf holds 7500
        // NV21 bytes and abuf holds 5000 alpha bytes. On success, and after any rotation, the
        // caller's bitmap has been recycled.
        boolean state = false;
        if (mPublish != null) {
            if (rote != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rote, (float) bit.getWidth() / 2, (float) bit.getHeight() / 2);
                Bitmap rotated = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                bit.recycle();
                bit = rotated;
            }

            // Alpha is needed because the conversion fills a separate alpha plane, abuf.
            if (!bit.hasAlpha()) return state;

            int w = bit.getWidth();
            int h = bit.getHeight();

            // NV21 stores one chroma pair for each 2x2 block, which the w*h*3/2 buffer size
            // assumes, so both sides must be even.
            if (w % 2 != 0 || h % 2 != 0) return state;


            int[] pix = new int[w * h];
            bit.getPixels(pix, 0, w, 0, 0, w, h);

            byte[] buf = new byte[w * h * 3 / 2];
            byte[] abuf = new byte[w * h];
            WaterMarker.transformARGB2NV21(buf, abuf, pix, w, h);

            bit.recycle();

            mPublish.addWaterMark(buf, abuf, left, top, w, h);

            state = true;
        }

        return state;
    }

    /**
     * 清除所有水印
     *
     * @return
     */
    public boolean removeAllWaterMark() {
        // True only when a publisher exists.
        boolean state = false;
        if (mPublish != null) {
            mPublish.removeAllWaterMark();
            state = true;
        }
        return state;
    }

    /**
     * 开启自适应码率 1 - open 0 - close
     */
    public void setAutoAdjustState(int open) {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "setAutoAdjustState=" + open);
        if (mPublish != null) {
            // Any positive value enables auto-adjust, and zero or a negative value disables it.
            autoAdjustState = (open > 0) ? true : false;
            mPublish.setAutoAdjust(autoAdjustState);
        }
    }

    public boolean getAutoAdjustState() {
        return autoAdjustState;
    }

    /**
     * 返回码率
     *
     * @return
     */
    public int getAdjustBitrate() {
        // Returns 0 when there is no publisher.
        int adjustBitrate = 0;
        if (mPublish != null) {
            adjustBitrate = mPublish.getAdjustBitrate();
        }
        if (Logger.LOG_ENABLE) Logger.d(TAG, "getAdjustBitrate=" + adjustBitrate);
        return adjustBitrate;
    }

    /**
     * 强制重连
     *
     * @param sid
     * @param ip
     * @param port
     */
    public void forceReconnect(String sid, String ip, short port) {
        // Does nothing without a publisher.
        if (mPublish != null) {
            if (Logger.LOG_ENABLE) Logger.d(TAG, "forceReconnect sid=" + sid + " ip=" + ip + ", port=" + port);
            mPublish.forceReconnect(sid, ip, port);
        }
    }

    /**
     * Receives the same frame array that the camera callback hands to the encoder.
     */
    public interface CloudPreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    /**
     * Empty: scheduling results reach the app through the callback registered in prepare.
     */
    @Override
    public void scheduleCallback(int session, int proto, String sn, String key, String mainAddr) {

    }

    @Override
    public void onEncodedMessage(int session, int type, ByteBuffer roData, int length, long stamp) {
        // Passes the app the direct buffer allocated in startRecordAAC, together with the reported
        // length and stamp; nothing is forwarded before that buffer exists.
        if (callBack != null && mAACByteBuffer != null) {
            callBack.onEncodedMessage(session, type, mAACByteBuffer, length, stamp);
        }
    }

    private ByteBuffer mAACByteBuffer = null;
    /**
     * A 4 KiB direct buffer allocated once and reused across start and stop cycles.
     */
    private int AAC_BUFFER_SIZE = 1024 * 4;

    public void startRecordAAC() {
        // The buffer is allocated even without a publisher; exceptions are printed and swallowed.
        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }
            if (mPublish != null) {
                mPublish.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecordAAC() {
        // Keeps mAACByteBuffer, so a later startRecordAAC reuses it.
        try {
            if (mPublish != null) {
                mPublish.stopRecordAAC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseRecorder() {
        if (Logger.LOG_ENABLE) Logger.e(TAG, "pauseRecorder state=" + playState + " mAudioInput=" + mAudioInput);
        // A repeated call does nothing. The microphone input is discarded, not just stopped.
        // Camera frames keep arriving but are dropped, because the state is no longer
        // STREAM_CONNECT.
        if (playState != PLAY_LIVE_PAUSE) {
            playState = PLAY_LIVE_PAUSE;

            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                mAudioInput = null;
            }

            if (mPublish != null) {
                mPublish.pause();
            }
        }
    }

    private void resumeAudioRecorder() {
        // Builds the new audio input here; resumeRecorder then finds it non-null and only attaches
        // the callback and starts it.
        if (isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            mAudioInput.init(mContext, mMediaSettings);
        }
        resumeRecorder();
    }

    public void resumeRecorder() {
        if (Logger.LOG_ENABLE) Logger.e(TAG, "resumeRecorder state=" + playState + " mAudioInput=" + mAudioInput);
        // Acts only from PAUSE, and goes straight back to STREAM_CONNECT without waiting for a new
        // connect event.
        if (playState == PLAY_LIVE_PAUSE) {
            playState = PLAY_STREAM_CONNECT;
            if (mAudioInput == null && mMediaSettings != null && isNeedAudioEncode()) {
                // pauseRecorder() released the microphone: capture again
                mAudioInput = new AudioInput();
                mAudioInput.init(mContext, mMediaSettings);
            }
            if (mAudioInput != null) {
                mAudioInput.setInputCallBack(mAudioInputCallBack);
                mAudioInput.start();
            }
            if (mPublish != null) {
                mPublish.resume();
            }
        }
    }

    public int getLivePushStatus() {
        // Returns -3 when there is no publisher, otherwise the publisher's own status.
        return mPublish == null ? -3 : mPublish.getLivePushStatus();
    }

    public void sendUserData(byte[] roData, boolean onlinePlayer) {
        // Sends the whole array; a null array or a missing publisher is ignored.
        if (mPublish != null && roData != null) {
            mPublish.sendUserData(roData, roData.length, onlinePlayer);
        }
    }
}
