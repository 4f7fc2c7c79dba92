/*
 * Thread with its own Looper that owns the live-cloud host-in engine and makes every engine call
 * on itself. run builds the handler, creates and configures the engine, then sets mReady. Callers
 * should waitForReady before configEngine, preview, joinChannel, leaveChannel or exit. From any
 * other thread those methods post a message to mWorkerHandler, which stays null until run sets it.
 * WorkerThreadHandler unpacks each message and calls the same method again, now on the worker
 * thread. The class also acts as a VideoSourceListener, passing camera frames and surface-texture
 * requests to the engine's current video source.
 */
package com.qihoo.unityrtc.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.VideoSourceListener;
import com.qihoo.unityrtc.BasicConfig;
import com.qihoo.unityrtc.common.LibTaskController;

import java.io.File;
import java.io.IOException;

import logger.XLog;

public class WorkerThread extends Thread implements VideoSourceListener {

    /**
     * Message codes for WorkerThreadHandler; each action method posts its own code when called off
     * the worker thread.
     */
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0x2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0x2012;
    private static final int ACTION_WORKER_PREVIEW = 0x2014;
    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010;

    private final Context mContext;

    /**
     * Set true once engine setup in run finishes and false at the start of exit; volatile because
     * waitForReady polls it from other threads.
     */
    private volatile boolean mReady;

    private WorkerThreadHandler mWorkerHandler;

    private QHLiveCloudHostInEngine mHostInEngine;

    private QHLiveCloudEngineEventHandler mEngineEventHandler;

    /**
     * Volatile because the frame callbacks read it without locks; each copies it to a local before
     * use.
     */
    private volatile QHLiveCloudVideoSourceEvent mVideoSource;
    private WorkerEvent mWorkerEvent;
    private boolean mUserVideoCapture;

    /**
     * Read only when run creates the engine, so it must be set before start to take effect.
     */
    private boolean mUseExternalRender = false;

    public void setWorkerEvent(WorkerEvent event) {
        mWorkerEvent = event;
    }

    public WorkerThread(boolean useVideoCapture) {
        mUserVideoCapture = useVideoCapture;

        mContext = BasicConfig.getInstance().getContext();

        // The shared HostInCallback becomes the engine's handler, so listeners registered there
        // receive this engine's events.
        mEngineEventHandler = HostInCallback.getInstance();
    }

    public final void waitForReady() {
        // Polls every 20 ms and logs each pass. An interrupt is printed and the wait continues, so
        // this returns only after run sets mReady.
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Logger.d("LiveCloudHostIn", "wait for " + WorkerThread.class.getSimpleName());
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void setUseExternalRender(boolean useExternalRender) {
        mUseExternalRender = useExternalRender;
    }

    @Override
    public synchronized void start() {
        // Once ready, a repeat call is ignored. Before that, Thread.start itself throws
        // IllegalThreadStateException on a second call.
        if (isReady()) {
            return;
        }

        super.start();
    }

    @Override
    public void run() {
        // Gives this thread a Looper, so the handler built next delivers its messages here.
        Looper.prepare();

        mWorkerHandler = new WorkerThreadHandler(this);

        ensureRtcEngineExReadyLock();
        // Set even if engine creation failed, so being ready does not mean getHostInEngine returns
        // non-null.
        mReady = true;

        // enter thread looper
        Looper.loop();
    }

    /**
     * Returns external storage/hostinLog/rtc.log, creating the folder and an empty file if they
     * are absent. A failed create is printed, and the path is still returned.
     */
    private String getLogPath() {
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "hostinLog";//rtc.log文件的路径
        String filename = "rtc.log";             //rtc.log文件的名字
        File dir = new File(path);
        File f = new File(path + File.separator +  filename);

        if(!dir.exists()) {
            dir.mkdirs();
        }
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  path + File.separator +  filename;
    }

    private QHLiveCloudHostInEngine ensureRtcEngineExReadyLock() {
        // Setup runs only while no engine exists; later calls return the existing engine.
        if (mHostInEngine == null) {
            mHostInEngine = QHLiveCloudEngine.getInstance().createHostInEngine(mContext, mUserVideoCapture, mUseExternalRender, mEngineEventHandler);
            if (mHostInEngine == null) {
                // A creation failure is shown as a toast through LibTaskController and reported as
                // null, which configEngine and joinChannel check before continuing.
                LibTaskController.autoPost(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Create HostInEngine Failed!", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

            mHostInEngine.setChannelProfile(QHLiveCloudConstant.CHANNEL_PROFILE_LIVE_BROADCASTING);

            mVideoSource = QHLiveCloudEngine.getInstance().getCurrVideoSource();
            if (mVideoSource != null) {
                mVideoSource.attach();
                // GPU capture with beauty feeds the source a surface texture, and preview-frame
                // capture feeds it raw frame data. Other capture modes keep the source's default
                // mode.
                if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU && CodecConfig.getInstance().enableBeauty()) {
                    mVideoSource.setVideoTransMode(QHLiveCloudVideoSourceEvent.VideoTransMode.SURFACE_TEXTURE);
                } else if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME) {
                    mVideoSource.setVideoTransMode(QHLiveCloudVideoSourceEvent.VideoTransMode.VIDEO_FRAME_DATA);
                }
            }

            mHostInEngine.enableVideo();
            mHostInEngine.setLogFile(getLogPath());

            mHostInEngine.enableDualStreamMode(true);

             // Hardware encoding is decided only for GPU capture: on for API levels above KitKat
             // (19) where CodecConfig reports support, off otherwise.
             if(HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && CodecConfig.getInstance().supportRtcHardwareEncode()) {
                    mHostInEngine.useHardwareEncoder(true);
                } else {
                    mHostInEngine.useHardwareEncoder(false);
                }
            }
        }
        return mHostInEngine;
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        return mHostInEngine;
    }

    // --
    // Worker Thread Action
    // --

    public final void configEngine(int cRole, int vProfile) {
        // Off the worker thread, both ints are boxed into an Object[] message and the call returns
        // at once; the handler later calls this method again on the worker thread.
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "configEngine() - worker thread asynchronously " + cRole + " " + vProfile);

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            envelop.obj = new Object[]{cRole, vProfile};
            mWorkerHandler.sendMessage(envelop);

            return;
        }

        if (ensureRtcEngineExReadyLock() == null) return;
        mHostInEngine.setVideoProfile(vProfile,true);
        mHostInEngine.setClientRole(cRole);
    }

    public final void preview(boolean start) {
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_PREVIEW;
            envelop.obj = start;
            mWorkerHandler.sendMessage(envelop);

            return;
        }

        ensureRtcEngineExReadyLock();

        // An exception from starting or stopping preview is logged, not thrown out of the
        // handler's message loop.
        try {
            if (start) {
                mHostInEngine.startPreview();
            } else {
                mHostInEngine.stopPreview();
            }
        } catch (Exception e) {
            XLog.error("Robin", e);
        }
    }

    public final void joinChannel(String channel, String uid, int streamMode) {
        // streamMode travels boxed as an Integer in the message, and the handler unboxes it.
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "joinChannel() - worker thread asynchronously " + channel + " " + uid);

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            envelop.obj = new Object[]{channel, uid, streamMode};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) return;

        int ret = mHostInEngine.joinChannel(channel, uid, streamMode);
        // A negative result is shown to the user as a toast through showToast.
        if (ret < 0) {
            showToast("加入频道失败， result: " + ret);
        }
    }

    public final void leaveChannel(String channel) {
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "LiveCloudHostIn:  leaveChannel() - worker thread asynchronously " + channel);

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channel;
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        // Unlike the other actions, this does not create the engine; with no engine, only the log
        // line runs.
        if(mHostInEngine != null ) {
            mHostInEngine.leaveChannel();
        }
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: sam, WorkerThread leaveChannel() , channel: " + channel);
    }

    public final void exit() {
        if (Thread.currentThread() != this) {
            // A quit request made before run has built the handler is dropped.
            if(mWorkerHandler != null) {
                Logger.w("LiveCloudHostIn", "LiveCloudHostIn:  exit() - worker thread asynchronously...");
                mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            }
            return;
        }

        // Cleared first, so isReady is already false while teardown runs.
        mReady = false;

        // release local video source usage
        if(mVideoSource != null) {
            // The source is detached before the engine is destroyed, the reverse of the setup
            // order in ensureRtcEngineExReadyLock.
            mVideoSource.detach();
            mVideoSource = null;
        }
        if(mHostInEngine != null ) {
            mHostInEngine.destroy();
            mHostInEngine = null;
        }
        // Quitting the Looper ends the loop in run, and Looper.quit discards messages still
        // queued.
        Looper.myLooper().quit();

        if(mWorkerHandler != null) {
            // After release, any message the handler still receives is logged and ignored.
            mWorkerHandler.release();
        }

        if (mWorkerEvent != null) {
            // onExit runs on the worker thread, after the engine is destroyed.
            mWorkerEvent.onExit();
        }
    }

    public void showToast(final String content) {
        // The toast is built inside the posted runnable, so it runs wherever
        // LibTaskController.autoPost runs it, not on this thread.
        LibTaskController.autoPost(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onFrameAvailable(byte[] bytes, int width, int height, int rotation, long ts, int format) {
        QHLiveCloudVideoSourceEvent source = mVideoSource;//exit clears it on the worker thread
        // With no source, the frame is logged and dropped.
        if (source != null) {
            source.deliverFrame(bytes, width, height, 0, 0, 0, 0, rotation, ts, format);
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, onFrameAvailable failed, QHLiveCloudVideoSourceEvent is null....");
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        QHLiveCloudVideoSourceEvent source = mVideoSource;
        // Same local copy as onFrameAvailable; returns null once exit has cleared the source.
        return source != null ? source.getSurfaceTexture(width, height) : null;
    }

    public interface WorkerEvent {
        void onExit();
    }


    /**
     * Holds the thread in a plain field, so release can drop the reference once exit has run.
     */
    private final static class WorkerThreadHandler extends Handler {

        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWorkerThread == null) {
                Logger.w("LiveCloudHostIn", "handler is already released! " + msg.what);
                return;
            }
            // Each case runs on the worker thread, so the called method skips posting and performs
            // the engine call directly.
            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT:
                    mWorkerThread.exit();
                    break;
                case ACTION_WORKER_JOIN_CHANNEL:
                    Object[] data = (Object[]) msg.obj;
                    // The casts mirror the Object[] built in joinChannel; a mismatched payload
                    // throws ClassCastException.
                    mWorkerThread.joinChannel((String) data[0], (String) data[1], (Integer) data[2]);
                    break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    String channelId = (String) msg.obj;
                    mWorkerThread.leaveChannel(channelId);
                    break;
                case ACTION_WORKER_CONFIG_ENGINE:
                    Object[] configData = (Object[]) msg.obj;
                    mWorkerThread.configEngine((Integer) configData[0], (Integer) configData[1]);
                    break;

                case ACTION_WORKER_PREVIEW:
                    mWorkerThread.preview((Boolean) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }
}
