// Stand-in for the Zego SDK (zegoavkit2) with its cloud. The cloud answers asynchronously on the main thread, as the
// SDK does: a login -> onLoginChannel(channel, 0) (refused with LOGIN_REFUSED when the user id or the channel is
// empty), a publish -> onPublishSucc, a play -> onPlaySucc, stopPublish/logoutChannel -> onPublishStop(1, ...).
// init() takes the app's 32-byte sign key (otherwise the kit stays uninitialised and logins fail).
// Local capture runs through the app's capture factory/device while previewing or publishing; its frames reach
// this kit's Client, which takes a frame only when its size and row stride hold the whole image (4 bytes a pixel for
// the packed 32-bit formats BGRA32 4, RGBA32 5, ARGB32 6, ABGR32 7). Remote peers are played by the static
// remotePeerFrame / cloudStopsStream.
package com.zego.zegoavkit2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZegoAVKit {

    /** the cloud's answer to a login without a user id or channel */
    public static final int LOGIN_REFUSED = 1;

    private static final List<ZegoAVKit> sKits = new CopyOnWriteArrayList<>();

    private Context mContext;
    private boolean mInited;
    private boolean mExternalRender;
    private ZegoVideoCaptureFactory mCaptureFactory;
    private ZegoVideoCaptureDevice mCaptureDevice;
    private SurfaceTexture mCaptureTexture;
    private ZegoAvConfig mAvConfig;
    private volatile int mCapturedFrames;

    private volatile ZegoLiveCallback mLiveCallback;
    private ZegoAudioRecordCallback mAudioRecordCallback;
    private ZegoLiveEventCallback mLiveEventCallback;
    private volatile ZegoExternalRenderCallback mExternalRenderCallback;

    private volatile String mChannel;
    private volatile String mPublishStream;
    private final Map<String, ZegoAVKitCommon.ZegoRemoteViewIndex> mPlaying = new ConcurrentHashMap<>();
    private boolean mPreviewing;
    private boolean mFrontCam = true;
    private volatile boolean mCameraEnabled = true;

    /** whole frames the capture device handed in while the camera was enabled */
    private final ZegoVideoCaptureDevice.Client mClient = new ZegoVideoCaptureDevice.Client() {
        @Override
        public void destroy() {
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int size, ZegoVideoCaptureDevice.VideoCaptureFormat format,
                                              long timestamp, int timestampBase) {
            boolean packed = format.pixel_format >= 4 && format.pixel_format <= 7;
            if (mCameraEnabled && data != null && size > 0
                    && (!packed || format.strides[0] >= format.width * 4 && size >= format.strides[0] * format.height)) {
                // This stub only counts frames; the SDK encodes them and sends them to the cloud.
                mCapturedFrames++;
            }
        }

        @Override
        public synchronized SurfaceTexture getSurfaceTexture() {
            if (mCaptureTexture == null) {
                mCaptureTexture = new SurfaceTexture(0);
            }
            return mCaptureTexture;
        }
    };

    public ZegoAVKit() {
    }

    /**
     * This stub ignores the arguments and writes no log, unlike the SDK, which writes its logs to
     * logDir.
     */
    public void setLogLevel(Context context, int level, String logDir) {
    }

    public void setVideoCaptureFactory(ZegoVideoCaptureFactory factory) {
        mCaptureFactory = factory;
    }

    public void setExternalRender(boolean enable) {
        mExternalRender = enable;
    }

    public boolean init(long appID, byte[] signKey, Context context) {
        mContext = context;
        mInited = signKey != null && signKey.length == 32;
        if (mInited) {
            sKits.add(this);
        }
        return mInited;
    }

    public void unInit() {
        logoutChannel();
        mPreviewing = false;
        updateCapture();
        sKits.remove(this);
        mInited = false;
    }

    /**
     * This stub returns a fixed text, where the SDK reports its own version.
     */
    public String version() {
        return "ZegoAVKit2 stand-in";
    }

    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        mLiveCallback = callback;
    }

    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback callback) {
        mAudioRecordCallback = callback;
    }

    public void setZegoLiveEventCallback(ZegoLiveEventCallback callback) {
        mLiveEventCallback = callback;
    }

    public void setZegoExternalRenderCallback(ZegoExternalRenderCallback callback) {
        mExternalRenderCallback = callback;
    }

    public boolean loginChannel(ZegoUser user, final String channel) {
        if (!mInited) {
            return false;
        }
        final boolean refused = user == null || isEmpty(user.getUserId()) || isEmpty(channel);
        if (!refused) {
            mChannel = channel;
        }
        cloud(new Runnable() {
            @Override
            public void run() {
                ZegoLiveCallback cb = mLiveCallback;
                if (cb != null) cb.onLoginChannel(channel, refused ? LOGIN_REFUSED : 0);
            }
        });
        return true;
    }

    public boolean logoutChannel() {
        stopPublish();
        mPlaying.clear();
        mChannel = null;
        return true;
    }

    public void enableRateControl(boolean enable) {
    }

    public void startPublish(final String channel, final String streamID) {
        mPublishStream = streamID;
        updateCapture();
        cloud(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> streamData = new HashMap<>();
                // This stub builds the URL from the channel and stream itself; in the SDK it comes
                // from the cloud.
                streamData.put("rtmpList", new String[]{"rtmp://zego.live.example/" + channel + "/" + streamID});
                ZegoLiveCallback cb = mLiveCallback;
                if (cb != null) cb.onPublishSucc(streamID, channel, streamData);
            }
        });
    }

    /** publishes the stream; mixing is the cloud's and is not played here */
    public void startPublishMixStream(String channel, String streamID, String mixStreamID, int width, int height, int flag) {
        startPublish(channel, streamID);
    }

    public void setMixStreamOutputAudioConfig(int config) {
    }

    public void updateMixStreamConfig(MixStreamInfo[] mixStreamInfos) {
    }

    public boolean stopPublish() {
        String stream = mPublishStream;
        mPublishStream = null;
        updateCapture();
        if (stream != null) {
            publishStopped(1, stream);
        }
        return true;
    }

    public boolean startPlayStream(final String streamID, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        if (mChannel == null || streamID == null) {
            return false;
        }
        mPlaying.put(streamID, index);
        final String channel = mChannel;
        cloud(new Runnable() {
            @Override
            public void run() {
                ZegoLiveCallback cb = mLiveCallback;
                if (cb != null) cb.onPlaySucc(streamID, channel);
            }
        });
        return true;
    }

    public boolean stopPlayStream(String streamID) {
        return streamID != null && mPlaying.remove(streamID) != null;
    }

    public boolean startPreview() {
        mPreviewing = true;
        updateCapture();
        return true;
    }

    public boolean stopPreview() {
        mPreviewing = false;
        updateCapture();
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        mAvConfig = config;
        if (mCaptureDevice != null && config != null) {
            mCaptureDevice.setResolution(config.captureWidth, config.captureHeight);
            mCaptureDevice.setFrameRate(config.fps);
        }
        return config != null;
    }

    /**
     * This stub ignores the orientation; the SDK rotates the published video to the app's
     * orientation.
     */
    public void setAppOrientation(int orientation) {
    }

    /**
     * This stub mutes nothing and always returns true; the SDK stops sending microphone audio when
     * the mic is disabled.
     */
    public boolean enableMic(boolean enable) {
        return true;
    }

    public boolean enableCamera(boolean enable) {
        mCameraEnabled = enable;
        return true;
    }

    public boolean setFrontCam(boolean front) {
        mFrontCam = front;
        if (mCaptureDevice != null) {
            mCaptureDevice.setFrontCam(front ? 1 : 0);
        }
        return true;
    }

    public void enableTorch(boolean enable) {
        if (mCaptureDevice != null) {
            mCaptureDevice.enableTorch(enable);
        }
    }

    /**
     * This is a no-op, so the audio record callback is never called, while the SDK delivers
     * recorded audio to it once enabled.
     */
    public void enableAudioRecord(boolean enable) {
    }

    public boolean setBuiltInSpeakerOn(boolean on) {
        if (mContext == null) {
            return false;
        }
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
        return true;
    }

    /**
     * This stub draws nothing; the SDK renders the local preview into the given view.
     */
    public void setLocalView(View view) {
    }

    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        return true;
    }

    public boolean setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex index, ZegoAVKitCommon.ZegoVideoViewMode mode) {
        return true;
    }

    /**
     * This stub always returns true and keeps the view nowhere, unlike the SDK, which renders the
     * played stream into it.
     */
    public boolean setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex index, Object view) {
        return true;
    }

    /**
     * This stub ignores both hardware codec requests, and requireHardwareEncoder always returns
     * true; the SDK switches to hardware decoding or encoding when asked.
     */
    public static void requireHardwareDecoder(boolean require) {
    }

    public static boolean requireHardwareEncoder(boolean require) {
        return true;
    }

    /** frames the app's capture device has handed to this kit */
    public int capturedFrames() {
        return mCapturedFrames;
    }

    /**
     * Plays a remote peer of the cloud sending one width x height RGBA frame of its stream: each kit playing that
     * stream with external render gets it through its external render callback. Returns how many kits got it.
     */
    public static int remotePeerFrame(String streamID, int width, int height) {
        int reached = 0;
        for (ZegoAVKit kit : sKits) {
            ZegoAVKitCommon.ZegoRemoteViewIndex index = kit.mPlaying.get(streamID);
            ZegoExternalRenderCallback render = kit.mExternalRenderCallback;
            if (index == null || render == null || !kit.mExternalRender) {
                continue;
            }
            int i = render.dequeueInputBuffer(width, height, width);
            ByteBuffer buffer = i < 0 ? null : render.getInputBuffer(i);
            if (buffer != null) {
                for (int n = 0; n < Math.min(buffer.capacity(), width * height * 4); n++) {
                    buffer.put(n, (byte) 0x80);
                }
                render.queueInputBuffer(i, index.code, width, height, width);
                reached++;
            }
        }
        return reached;
    }

    /**
     * Plays the cloud ending a stream with a code (1 = a normal stop): its publisher gets onPublishStop(code, ...),
     * the kits playing it onPlayStop(code, ...).
     */
    public static void cloudStopsStream(String streamID, int code) {
        for (final ZegoAVKit kit : sKits) {
            if (streamID.equals(kit.mPublishStream)) {
                kit.mPublishStream = null;
                kit.updateCapture();
                kit.publishStopped(code, streamID);
            }
            if (kit.mPlaying.remove(streamID) != null) {
                final String channel = kit.mChannel;
                kit.cloud(new Runnable() {
                    @Override
                    public void run() {
                        ZegoLiveCallback cb = kit.mLiveCallback;
                        if (cb != null) cb.onPlayStop(code, streamID, channel);
                    }
                });
            }
        }
    }

    private void publishStopped(final int code, final String streamID) {
        final String channel = mChannel;
        cloud(new Runnable() {
            @Override
            public void run() {
                ZegoLiveCallback cb = mLiveCallback;
                if (cb != null) cb.onPublishStop(code, streamID, channel);
            }
        });
    }

    /** the capture device runs while previewing or publishing */
    private synchronized void updateCapture() {
        boolean run = mPreviewing || mPublishStream != null;
        if (run && mCaptureDevice == null && mCaptureFactory != null) {
            mCaptureDevice = mCaptureFactory.create(mFrontCam ? "front" : "back");
            if (mCaptureDevice != null) {
                mCaptureDevice.allocateAndStart(mClient);
                setAVConfig(mAvConfig);
                mCaptureDevice.startCapture();
            }
        } else if (!run && mCaptureDevice != null) {
            mCaptureDevice.stopCapture();
            mCaptureDevice.stopAndDeAllocate();
            mCaptureFactory.destroy(mCaptureDevice);
            mCaptureDevice = null;
        }
    }

    /** the cloud's answers arrive on the main thread, after the call that asked */
    private void cloud(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
