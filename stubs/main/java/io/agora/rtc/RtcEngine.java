// Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine) with its cloud. One engine per process (create
// replaces the previous one; static destroy ends it). The cloud answers asynchronously on the main thread:
// joinChannel -> onJoinChannelSuccess (then onUserJoined for each remote peer already in the channel), a join without
// an app id or with an empty channel name (or one over 64 characters) is refused -> onError(101 / 102),
// leaveChannel -> onLeaveChannel(stats). Video runs once enableVideo was called: the frames of an attached
// AgoraVideoSource reach the frame observer's onCaptureVideoFrame while previewing or in a channel, and are sent to
// the cloud while in a channel as a broadcaster with local video unmuted (sentFrames counts them).
// Remote peers are played by the static remotePeerJoins / remotePeerFrame / remotePeerLeaves: a peer's frames reach
// the observer's onRenderVideoFrame (RGBA) unless its video is muted (muteRemoteVideoStream); the first one of a peer
// also gives onFirstRemoteVideoDecoded. Agora uids are ints; uid 0 has the cloud assign one. No audio is carried:
// joins (with the encryption in force: setEncryptionSecret, setEncryptionMode), leaves and local audio mutes are written
// to the log file (setLogFile).
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RtcEngine {

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    /** the cloud's refusals of a join (onError) */
    public static final int ERR_INVALID_APP_ID = 101;
    public static final int ERR_INVALID_CHANNEL_NAME = 102;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final List<Integer> VIDEO_PROFILES = Arrays.asList(0, 10, 20, 22, 23, 30, 32, 33, 35, 37, 38, 40,
            42, 43, 45, 47, 48, 50, 52, 54, 55, 60, 62, 64, 66);

    private static volatile RtcEngine sEngine;
    /** the cloud's channels and the remote peers in each */
    private static final Map<String, Set<Integer>> sPeers = new ConcurrentHashMap<>();
    private static final Random sRandom = new Random();

    private final Context mContext;
    private final String mAppId;
    private volatile IRtcEngineEventHandler mHandler;
    private volatile IVideoFrameObserver mObserver;
    private volatile String mChannel;
    private long mJoinTime;
    private volatile int mRole = CLIENT_ROLE_BROADCASTER;
    private volatile String mEncryptionSecret;
    private volatile String mEncryptionMode = "aes-128-xts";
    private volatile boolean mVideoEnabled;
    private volatile boolean mPreviewing;
    private volatile boolean mLocalVideoMuted;
    private final Set<Integer> mMutedRemoteVideo = ConcurrentHashMap.newKeySet();
    private final Set<Integer> mDecoded = ConcurrentHashMap.newKeySet();
    private volatile int mSentFrames;
    private volatile long mTxBytes;
    private volatile long mRxBytes;
    private String mLogFile;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        mContext = context;
        mAppId = appId;
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        destroy();
        sEngine = new RtcEngine(context, appId, handler);
        return sEngine;
    }

    /** ends the engine: it leaves its channel without a callback; answers already sent still arrive */
    public static synchronized void destroy() {
        RtcEngine engine = sEngine;
        sEngine = null;
        if (engine != null) {
            engine.mChannel = null;
            engine.mHandler = null;
            engine.mObserver = null;
        }
    }

    /**
     * Returns a fixed text, unlike the Agora SDK, which returns its version string.
     */
    public static String getSdkVersion() {
        return "Agora RTC stand-in";
    }

    /**
     * Only checks the range and keeps nothing. The Agora SDK applies the profile to the next join.
     */
    public int setChannelProfile(int profile) {
        return profile >= 0 && profile <= 2 ? 0 : ERR_INVALID_ARGUMENT;
    }

    public int setClientRole(int role) {
        if (role != CLIENT_ROLE_BROADCASTER && role != CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        mRole = role;
        return 0;
    }

    /** the channel's media is encrypted with this secret from the next join on (null or empty: not encrypted) */
    public int setEncryptionSecret(String secret) {
        mEncryptionSecret = secret;
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        if (!Arrays.asList("aes-128-xts", "aes-256-xts", "aes-128-ecb").contains(encryptionMode)) {
            return ERR_INVALID_ARGUMENT;
        }
        mEncryptionMode = encryptionMode;
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    /**
     * Only checks the profile and ignores swapWidthAndHeight. The Agora SDK sets the encoding
     * resolution from it, swapped when asked.
     */
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return VIDEO_PROFILES.contains(profile) ? 0 : ERR_INVALID_ARGUMENT;
    }

    /**
     * Ignores the flag. The Agora SDK also sends a second, low-resolution stream while this is on.
     */
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    /** JSON parameters of the media engine (e.g. {"che.hardware_encoding":1}) */
    public int setParameters(String parameters) {
        try {
            new JSONObject(parameters);
            return 0;
        } catch (Exception e) {
            return ERR_INVALID_ARGUMENT;
        }
    }

    public synchronized int setLogFile(String filePath) {
        mLogFile = filePath;
        return 0;
    }

    /** with a wired headset plugged in, the audio goes to it rather than to the speaker */
    public int setPreferHeadset(boolean enabled) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (enabled && am.isWiredHeadsetOn()) {
            am.setSpeakerphoneOn(false);
        }
        return 0;
    }

    public int registerVideoFrameObserver(IVideoFrameObserver observer) {
        mObserver = observer;
        return 0;
    }

    public int joinChannel(String channelKey, final String channelName, String optionalInfo, int optionalUid) {
        final int refusal = isEmpty(mAppId) ? ERR_INVALID_APP_ID
                : isEmpty(channelName) || channelName.length() > 64 ? ERR_INVALID_CHANNEL_NAME : 0;
        if (refusal != 0) {
            log("join " + channelName + " refused: " + refusal);
            cloud(new Answer() {
                public void to(IRtcEngineEventHandler h) {
                    h.onError(refusal);
                }
            });
            return 0;
        }
        final int uid = optionalUid != 0 ? optionalUid : 1 + sRandom.nextInt(Integer.MAX_VALUE - 1);
        final long joinTime = System.currentTimeMillis();
        mChannel = channelName;
        mJoinTime = joinTime;
        mTxBytes = 0;
        mRxBytes = 0;
        mDecoded.clear();
        final List<Integer> peers = new ArrayList<>(peers(channelName));
        log("join " + channelName + " uid " + (uid & 0xffffffffL)
                + (isEmpty(mEncryptionSecret) ? "" : " encrypted " + mEncryptionMode));
        cloud(new Answer() {
            public void to(IRtcEngineEventHandler h) {
                h.onJoinChannelSuccess(channelName, uid, (int) (System.currentTimeMillis() - joinTime));
                for (int peer : peers) {
                    h.onUserJoined(peer, 0);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        String channel = mChannel;
        if (channel == null) {
            return 0;
        }
        mChannel = null;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - mJoinTime) / 1000);
        stats.txBytes = (int) mTxBytes;
        stats.rxBytes = (int) mRxBytes;
        stats.users = 1 + peers(channel).size();
        log("leave " + channel);
        cloud(new Answer() {
            public void to(IRtcEngineEventHandler h) {
                h.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public int startPreview() {
        mPreviewing = true;
        return 0;
    }

    public int stopPreview() {
        mPreviewing = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        log("local audio " + (muted ? "muted" : "on"));
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) {
            mMutedRemoteVideo.add(uid);
        } else {
            mMutedRemoteVideo.remove(uid);
        }
        return 0;
    }

    /** a frame of the attached external video source (AgoraVideoSource); true when it was sent to the cloud */
    public static boolean deliverExternalFrame(byte[] data, int width, int height, int format) {
        RtcEngine engine = sEngine;
        if (engine == null || data == null || !engine.mVideoEnabled) {
            return false;
        }
        IVideoFrameObserver observer = engine.mObserver;
        boolean inChannel = engine.mChannel != null;
        if (observer != null && (engine.mPreviewing || inChannel)) {
            observer.onCaptureVideoFrame(new IVideoFrameObserver.VideoFrame(data, width, height, width, format));
        }
        if (inChannel && engine.mRole == CLIENT_ROLE_BROADCASTER && !engine.mLocalVideoMuted) {
            engine.mSentFrames++;
            engine.mTxBytes += data.length;
            return true;
        }
        return false;
    }

    /** frames the engine has sent to the cloud */
    public static int sentFrames() {
        RtcEngine engine = sEngine;
        return engine == null ? 0 : engine.mSentFrames;
    }

    /** plays a remote peer joining a channel; true when the engine is in that channel (it gets onUserJoined) */
    public static boolean remotePeerJoins(String channel, final int uid) {
        peers(channel).add(uid);
        RtcEngine engine = sEngine;
        if (engine == null || !channel.equals(engine.mChannel)) {
            return false;
        }
        engine.cloud(new Answer() {
            public void to(IRtcEngineEventHandler h) {
                h.onUserJoined(uid, 0);
            }
        });
        return true;
    }

    /**
     * plays a remote peer in a channel sending one width x height RGBA frame; true when the engine's external render
     * took it (the engine is in the channel with video, the peer's video is not muted, the observer took it)
     */
    public static boolean remotePeerFrame(String channel, final int uid, final int width, final int height) {
        RtcEngine engine = sEngine;
        IVideoFrameObserver observer = engine == null ? null : engine.mObserver;
        if (observer == null || !peers(channel).contains(uid) || !channel.equals(engine.mChannel)
                || !engine.mVideoEnabled || engine.mMutedRemoteVideo.contains(uid)) {
            return false;
        }
        byte[] rgba = new byte[width * height * 4];
        Arrays.fill(rgba, (byte) 0x80);
        engine.mRxBytes += rgba.length;
        if (engine.mDecoded.add(uid)) {
            final int elapsed = (int) (System.currentTimeMillis() - engine.mJoinTime);
            engine.cloud(new Answer() {
                public void to(IRtcEngineEventHandler h) {
                    h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }
            });
        }
        return observer.onRenderVideoFrame(uid, new IVideoFrameObserver.VideoFrame(rgba, width, height, width,
                IVideoFrameObserver.VideoFrame.FORMAT_RGBA));
    }

    /** plays a remote peer leaving a channel (reason 0 quit, 1 dropped); true when the engine gets onUserOffline */
    public static boolean remotePeerLeaves(String channel, final int uid, final int reason) {
        boolean was = peers(channel).remove(uid);
        RtcEngine engine = sEngine;
        if (!was || engine == null || !channel.equals(engine.mChannel)) {
            return false;
        }
        engine.mDecoded.remove(uid);
        engine.cloud(new Answer() {
            public void to(IRtcEngineEventHandler h) {
                h.onUserOffline(uid, reason);
            }
        });
        return true;
    }

    private static Set<Integer> peers(String channel) {
        return sPeers.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet());
    }

    private interface Answer {
        void to(IRtcEngineEventHandler handler);
    }

    /** the cloud's answers arrive on the main thread, after the call that asked */
    private void cloud(final Answer answer) {
        final IRtcEngineEventHandler handler = mHandler;
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    answer.to(handler);
                }
            });
        }
    }

    private synchronized void log(String line) {
        if (mLogFile == null) {
            return;
        }
        try (FileWriter out = new FileWriter(mLogFile, true)) {
            out.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (Exception e) {
            mLogFile = null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
