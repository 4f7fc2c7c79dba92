/*
 * Captures microphone PCM on its own thread and passes fixed-size buffers to the base input's
 * callback through a single-threaded encode executor, optionally recording through a Bluetooth SCO
 * headset. init sizes the buffers from the settings, then either opens the recorder at once or
 * starts SCO and lets the broadcast receiver open it when SCO connects. Buffers circulate between
 * a pool (mInputQueue) and a hand-off queue (mOutputQueue), so capture reuses a few arrays instead
 * of allocating one per read. start and stop only gate and tear down encoding, while the capture
 * thread keeps reading until isRecording is cleared or a read fails. unInit waits for that thread
 * to release the recorder before it restores the audio mode.
 */
package com.qihoo.livecloud.recorder.input.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioInput extends BaseInput {

    private static final String TAG = "AudioInput";

    /**
     * Each buffer holds 1/FRAME_RATE seconds of audio, which is 40 ms at 25.
     */
    public static final int FRAME_RATE = 25;
    /**
     * Number of buffers in the pool; also the capacity of both queues.
     */
    private static final int QUEUE_NUM = 5;
    /**
     * At most this many filled buffers may wait for the encoder; when the hand-off queue is that
     * full, the capture thread drops the new buffer instead of blocking.
     */
    private static final int QUEUE_FRAME = 3;

    private Context mContext = null;

    /**
     * Volatile because the capture thread nulls it on exit while unInit polls it from another
     * thread to learn that the recorder is released.
     */
    private volatile AudioRecord mAudioRecord = null;

    /**
     * Byte size of one read; it can grow at runtime when a read returns more, and every pooled
     * buffer is then replaced to match.
     */
    private int packageSize = 0;
    private byte[] audioPackage = null;
    /**
     * Zero-filled array of packageSize bytes that is delivered in place of captured data while
     * muted.
     */
    private byte[] audioEmpty = null;
    private short[] volumeArray = null;

    /**
     * Read by the encode task at callback time, so a change applies to the next buffer delivered.
     */
    private boolean isMute = false;

    /**
     * Free buffers: the capture thread takes from it and the encode task returns to it.
     */
    private LinkedBlockingQueue<byte[]> mInputQueue = null;
    /**
     * FIFO of filled buffers awaiting the encode task; each offer is paired with exactly one
     * submitted task.
     */
    private LinkedBlockingQueue<byte[]> mOutputQueue = null;

    private ExecutorService mEncodeExecutor = null;

    //控制产生功能
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Set by start; cleared by stop, unInit or the capture thread's exit. While it is false,
     * captured buffers go straight back to the pool.
     */
    private volatile boolean isEncoding = false;

    //audio route
    private AudioManager audioManager;
    private BluetoothBroadcastReceiver mBroadcastReceiver;
    /**
     * Audio mode saved at init and restored in unInit, because the Bluetooth route switches to
     * MODE_IN_COMMUNICATION.
     */
    private int mCurrAudioMode;
    /**
     * Ensures the SCO-connected broadcast opens the recorder only once per init; reset in unInit.
     */
    private AtomicBoolean hasRecorded = new AtomicBoolean(false);
    private boolean isBluetoothScoOn;
    /**
     * Chooses in initAudioRecord between opening the mic immediately and waiting for SCO.
     */
    private boolean bluetoothConnected = false;

    @Override
    public boolean init(Context context, MediaSettings setting) {
        if (setting != null && context != null) {
            // Settings equal to the current ones skip the teardown, so a repeat init only re-runs
            // initAudioRecord, which opens nothing new while mAudioRecord is set.
            if (inputSetting != null && !inputSetting.equalsAudioCapture(setting)) {
                boolean bStartInput = isEncoding;
                stop();
                unInit();
                if (bStartInput) {
                    start();
                }
            }

            inputSetting = setting;
            // The application context is kept so the receiver registration does not depend on a
            // shorter-lived context.
            mContext = context.getApplicationContext();
            if (mContext != null) {
                initAudioRecord();
                return true;
            }
        }
        return false;
    }

    @Override
    public void unInit() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "audio unInit start");
        // Clearing isRecording makes the capture thread leave its loop, release the recorder and
        // null mAudioRecord. The loop below sleeps 10 ms at a time until that happens, so the
        // queues are not cleared under a running reader. When no recorder was ever set, as on the
        // Bluetooth route before SCO connects, the wait ends at once.
        isRecording.set(false);
        isEncoding = false;
        while (true) {
            if (mAudioRecord != null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        // Dropping the queues lets initQueue build a fresh pool of the current packageSize on the
        // next init.
        if (mInputQueue != null) {
            mInputQueue.clear();
            mInputQueue = null;
        }

        if (mOutputQueue != null) {
            mOutputQueue.clear();
            mOutputQueue = null;
        }

        if (Logger.LOG_ENABLE) Logger.d(TAG, "audio unInit end");

        if (inputSetting != null) {
            inputSetting = null;
        }

        // Restores the saved mode and turns SCO off, whichever route was used.
        if (audioManager != null) {
            audioManager.setMode(mCurrAudioMode);
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        // Lets a later Bluetooth init open the recorder again on SCO connect.
        hasRecorded.set(false);
    }

    @Override
    public void start() {
        // stop() ended the encoding thread: a start after it needs it again
        if (mEncodeExecutor == null) {
            mEncodeExecutor = Executors.newFixedThreadPool(1);
        }
        isEncoding = true;
    }

    @Override
    public synchronized void stop() {
        if (Logger.LOG_ENABLE) Logger.d(TAG, "audio stop start");
        // Unregistering the receiver also ends SCO-driven recorder creation and retries. Encode
        // tasks already queued still run to the end, but they see isEncoding false and only return
        // their buffers. The capture thread keeps recycling buffers because the executor is gone.
        isEncoding = false;
        try {
            if (mBroadcastReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mEncodeExecutor != null) {
            mEncodeExecutor.shutdown();
            try {
                mEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEncodeExecutor = null;
        }
        if (Logger.LOG_ENABLE) Logger.d(TAG, "audio stop end");
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isEncoding() {
        return isEncoding;
    }

    /**
     * Fills the pool with QUEUE_NUM arrays of the current packageSize. It runs only when no pool
     * exists, so size changes after that are handled by the capture thread's length check.
     */
    private void initQueue() {
        if (mInputQueue == null) {
            mInputQueue = new LinkedBlockingQueue<>(QUEUE_NUM);
            for (int i = 0; i < QUEUE_NUM; i++) {
                byte[] b = new byte[packageSize];
                mInputQueue.offer(b);
            }

            mOutputQueue = new LinkedBlockingQueue<>(QUEUE_NUM);
        }
    }

    /**
     * True only when the adapter is enabled and an A2DP or HEADSET profile is connected. A
     * connected HEALTH profile is only logged, and any exception from the adapter also gives
     * false.
     */
    private boolean isSupportBluetoothRecord() {
        boolean support = false;
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba == null) {
                if (Logger.LOG_ENABLE) Logger.e(TAG, "BluetoothAdapter is null");
            } else {
                if (ba.isEnabled()) {
                    if (Logger.LOG_ENABLE) Logger.e(TAG, "Bluetooth isEnabled");
                    int a2dp = ba.getProfileConnectionState(BluetoothProfile.A2DP);
                    if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                        support = true;
                        if (Logger.LOG_ENABLE) Logger.e(TAG, "Bluetooth isEnabled A2DP");
                    } else {
                        int headset = ba.getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (headset == BluetoothProfile.STATE_CONNECTED) {
                            support = true;
                            if (Logger.LOG_ENABLE) Logger.e(TAG, "Bluetooth isEnabled HEADSET");
                        } else {
                            int health = ba.getProfileConnectionState(BluetoothProfile.HEALTH);
                            if (health == BluetoothProfile.STATE_CONNECTED) {
                                if (Logger.LOG_ENABLE) Logger.e(TAG, "Bluetooth isEnabled HEALTH");
                            }
                        }
                    }
                } else {
                    if (Logger.LOG_ENABLE) Logger.e(TAG, "Bluetooth isDisabled");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "AudioInput, " + e.getMessage());
        }
        if (Logger.LOG_ENABLE) Logger.e(TAG, "isSupportBluetoothRecord=" + support);
        return support;
    }

    private void initAudioRecord() {
        if (inputSetting != null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                mCurrAudioMode = audioManager.getMode();
                isBluetoothScoOn = audioManager.isBluetoothScoOn();
                // Bluetooth is considered only when the platform reports SCO usable outside a
                // call; otherwise bluetoothConnected keeps its earlier value.
                if (audioManager.isBluetoothScoAvailableOffCall()) {
                    bluetoothConnected = isSupportBluetoothRecord();
                }
            }

            // All recorder setup is skipped while a recorder exists, so a second init cannot open
            // a second one.
            if (mAudioRecord == null) {

                int channelConfig = AudioFormat.CHANNEL_IN_MONO;
                // A channel value of 2 selects stereo; any other value records mono.
                if (inputSetting.getChannelConfig() == 2) {
                    channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                }

                int mSampleRate = inputSetting.getSampleRate();
                int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
                // A depth of 8 selects 8-bit PCM; anything else gives 16-bit.
                if (inputSetting.getSampleDepth() == 8) {
                    mAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
                }

                // The read size is one frame of audio but never below the platform minimum. For
                // example, 44100 Hz at 16-bit gives 44100 / 25 * 2 = 3528 bytes, which is used
                // unless getMinBufferSize reports more.
                int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, mAudioFormat);
                int minTargetSize = getMinTargetBufferSize(mAudioFormat, mSampleRate, FRAME_RATE);
                if (minTargetSize < minBufferSize) {
                    minTargetSize = minBufferSize;
                }

                // Scratch buffers are reallocated only when the size changes; volumeArray holds
                // packageSize bytes as 16-bit samples.
                if (packageSize != minTargetSize) {
                    packageSize = minTargetSize;
                    audioPackage = new byte[packageSize];
                    audioEmpty = new byte[packageSize];
                    volumeArray = new short[packageSize / 2];
                }
                initQueue();
                if (mEncodeExecutor == null) {
                    mEncodeExecutor = Executors.newFixedThreadPool(1);
                }

                // Mic route: the recorder opens now and the receiver gets -1 parameters. With
                // those it only reports headset reconnects and never opens a recorder or retries
                // SCO.
                if (!bluetoothConnected) {
                    mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, mAudioFormat, minTargetSize);
                    startRecord();
                    registerBluetoothReceiver(-1, -1, -1, -1);
                } else {
                    //Bluetooth
                    if (audioManager != null) {
                        // SCO is stopped before it is started so it restarts from a known state;
                        // the receiver opens the recorder once SCO reports connected.
                        audioManager.stopBluetoothSco();
                        audioManager.startBluetoothSco();
                    }

                    // 注册广播监听音频状态
                    registerBluetoothReceiver(mSampleRate, channelConfig, mAudioFormat, minTargetSize);
                }
            }
        }
    }

    private void registerBluetoothReceiver(int sampleRate, int channelConfig, int audioFormat, int minTargetSize) {
        // Any previous receiver is unregistered first, so this instance has at most one registered
        // at a time.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = new BluetoothBroadcastReceiver(sampleRate, channelConfig, audioFormat, minTargetSize);
        // SCO state changes drive recorder creation and retries; the other three actions lead to
        // reconnect callbacks or only logging.
        IntentFilter bt = new IntentFilter();
        bt.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);   // 蓝牙连接状态改变广播
        bt.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);        // Audio 状态改变广播
        bt.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);               // 建立连接
        bt.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);    // 准备断开
        mContext.registerReceiver(mBroadcastReceiver, bt);
    }

    private void startRecord() {
        if (mAudioRecord == null) {
            if (Logger.LOG_ENABLE) Logger.e(TAG, "mAudioRecord is null");
            return;
        }
        // A recorder that failed to initialize is released and nulled, which also lets unInit's
        // wait finish.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (Logger.LOG_ENABLE) Logger.e(TAG, "IllegalStateException protect");
            mAudioRecord.release();
            mAudioRecord = null;
            return;
        }
        // Only one capture thread runs at a time; a call while one runs starts nothing.
        if (!isRecording.get()) {
            isRecording.set(true);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        mAudioRecord.startRecording();
                        while (isRecording.get()) {
                            byte[] mPackage = null;
                            // poll does not wait: an empty or missing pool ends the capture loop,
                            // which then releases the recorder.
                            if (mInputQueue != null) {
                                mPackage = mInputQueue.poll();
                            }

                            if (mPackage == null) {
                                break;
                            }

                            // A buffer from before a resize is replaced by a new array of the
                            // current size.
                            if (mPackage.length != packageSize) {
                                mPackage = new byte[packageSize];
                                if (Logger.LOG_ENABLE) Logger.e(TAG, "音频正在录制:" + packageSize);
                            }

                            // The blocking read's result is also the valid length that the
                            // callback later receives.
                            final int audioLength = mAudioRecord.read(mPackage, 0, packageSize);
                            if (audioLength == AudioRecord.ERROR_INVALID_OPERATION
                                    || audioLength == AudioRecord.ERROR_BAD_VALUE) {
                                if (Logger.LOG_ENABLE) Logger.e(TAG, "音频录制出错!");

                                doErrorCallBack(ERROR_AUDIO_INPUT_LENGTH, 0);
                                break;
                            }
                            // A read longer than packageSize grows every buffer and refills the
                            // pool. This read is discarded, and later reads use the larger size.
                            if (audioLength > packageSize) {
                                packageSize = audioLength;
                                audioPackage = new byte[packageSize];
                                audioEmpty = new byte[packageSize];
                                volumeArray = new short[packageSize / 2];
                                if (Logger.LOG_ENABLE) Logger.e(TAG, "缓存不符合要求，重新设置!");
                                mInputQueue.clear();
                                for (int i = 0; i < QUEUE_NUM; i++) {
                                    byte[] b = new byte[packageSize];
                                    mInputQueue.offer(b);
                                }
                                continue;
                            }
                            // Each offer is paired with one task, and the single-threaded executor
                            // runs tasks in order. So the task polls the buffer it was submitted
                            // for, and audioLength matches that buffer.
                            if (isEncoding) {
                                if (mOutputQueue != null && mOutputQueue.size() < QUEUE_FRAME
                                        && mEncodeExecutor != null && !mEncodeExecutor.isShutdown()) {
                                    mOutputQueue.offer(mPackage);
                                    mEncodeExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Once isRecording is cleared, the task neither
                                            // delivers nor returns its buffer; unInit then
                                            // discards both queues.
                                            if (mOutputQueue != null && isRecording.get()) {
                                                final byte[] data = mOutputQueue.poll();
                                                if (isEncoding) {
                                                    // Mute still delivers one buffer per read with the
                                                    // real length, only with zeroed content.
                                                    if (isMute) {
                                                        doCallback(audioEmpty, audioLength, 0);
                                                    } else {
                                                        doCallback(data, audioLength, 0);
                                                    }
                                                }
                                                // The array goes back to the pool after the callback
                                                // and is reused by a later read, so the callback
                                                // must copy anything it keeps.
                                                if (mInputQueue != null) {
                                                    mInputQueue.offer(data);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (Logger.LOG_ENABLE)
                                        Logger.e(TAG, "drop audio,because encode long time");
                                    if (mInputQueue != null) {
                                        mInputQueue.offer(mPackage);
                                    }
                                }
                            } else {
                                // While not encoding, the recorder keeps reading and recycling
                                // buffers, so start only flips isEncoding and does not reopen the
                                // mic.
                                if (mInputQueue != null) {
                                    mInputQueue.offer(mPackage);
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any exception reports ERROR_AUDIO_INPUT_EXCEPTION; the cleanup below
                        // runs either way.
                        if (Logger.LOG_ENABLE) Logger.e(TAG, "drop audio,Exception = " + e.getMessage());
                        doErrorCallBack(ERROR_AUDIO_INPUT_EXCEPTION, 0);
                        e.printStackTrace();
                    }

                    // unInit waits for this release; mAudioRecord is nulled even when stop or
                    // release throws.
                    try {
                        if (mAudioRecord != null) {
                            mAudioRecord.stop();
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    } catch (Exception e) {
                        mAudioRecord = null;
                    }
                    if (Logger.LOG_ENABLE) Logger.e(TAG, "drop audio,exit");
                    // Clearing both flags lets a later startRecord launch a new thread.
                    isEncoding = false;
                    isRecording.set(false);
                }
            };
            thread.setName("RecorderAudioInput");
            thread.start();
        }
    }

    /**
     * Bytes per frame are sample rate / frame rate samples times bytes per sample: 1 for 8-bit, 2
     * for 16-bit, 1 for any other format. The division is integer, e.g. 22050 / 25 = 882, times 2
     * = 1764.
     */
    private int getMinTargetBufferSize(int format, int samplerate, int framerate) {
        int sampleBit = 1;
        switch (format) {
            case AudioFormat.ENCODING_PCM_8BIT:
                sampleBit = 1;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                sampleBit = 2;
                break;
        }

        return samplerate / framerate * sampleBit;
    }

    /**
     * Receives raw PCM together with the count of valid bytes in the array.
     */
    public interface AudioCallBack {
        void onPcmInput(final byte[] pcm, final int length);
    }

    private AudioCallBack mAudioCallBack = null;

    public void setAudioCallBack(AudioCallBack callBack) {
        this.mAudioCallBack = callBack;
    }


    /**
     * Holds the AudioRecord parameters for a deferred open; a sample rate of -1 marks the mic
     * route, where it only forwards headset reconnects.
     */
    private class BluetoothBroadcastReceiver extends BroadcastReceiver {

        private int mSampleRate;
        private int mChannelConfig;
        private int mAudioFormat;
        private int mMinTargetSize;

        public BluetoothBroadcastReceiver(int sampleRate, int channelConfig, int audioFormat, int minTargetSize) {
            this.mSampleRate = sampleRate;
            this.mChannelConfig = channelConfig;
            this.mAudioFormat = audioFormat;
            this.mMinTargetSize = minTargetSize;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Bluetooth
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (Logger.LOG_ENABLE) Logger.d("Logger", "Bluetooth, action: " + action);

                    // An ACL connection only reports ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED and
                    // stops processing; no recorder is opened here.
                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        doErrorCallBack(ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED, 0);
                        return;
                    }

                    if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    }
                }

                // state: 0:disconnected, 1:connecting, 2:connected, 3:disconnecting
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                // The default 0 equals STATE_DISCONNECTED, so intents without this extra, such as
                // SCO state changes, log a disconnect and go on to the SCO handling.
                switch (state) {
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        Logger.i("AudioRoute", "Bluetooth device disconnected!");
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        Logger.i("AudioRoute", "Bluetooth device connecting");
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        Logger.i("AudioRoute", "Bluetooth device connected");
                        doErrorCallBack(ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED, 0);
                        return;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        Logger.i("AudioRoute", "Bluetooth device disconnecting!");
                        break;
                }

                // Intents without this extra get -1 and fall into the else branch, where the
                // action check returns.
                int scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoAudioState) {
                    // The recorder opens only on the Bluetooth route and only at the first SCO
                    // connect after init. SCO and communication mode are switched on before the
                    // recorder is created.
                    if (!hasRecorded.get() && mSampleRate != -1) {
                        hasRecorded.set(true);

                        if (Logger.LOG_ENABLE)
                            Logger.e(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_CONNECTED");
                        if (audioManager != null) {
                            audioManager.setBluetoothScoOn(true);
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                            if (Logger.LOG_ENABLE)
                                Logger.e(TAG, "Bluetooth device, isBluetoothA2dpOn=" + audioManager.isBluetoothA2dpOn());
                        }

                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig, mAudioFormat, mMinTargetSize);
                        startRecord();
                    }
                } else {
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTING == scoAudioState) {
                        Logger.e(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_CONNECTING");
                    } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoAudioState) {
                        Logger.e(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_DISCONNECTED");
                    } else if (AudioManager.SCO_AUDIO_STATE_ERROR == scoAudioState) {
                        Logger.e(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_ERROR");
                    }
                    // only a Bluetooth recording whose SCO link went down or failed starts SCO again
                    if (mSampleRate == -1 || AudioManager.SCO_AUDIO_STATE_CONNECTING == scoAudioState || !AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
                        return;
                    }

                    try {
                        // Waits one second before asking for SCO again. The sleep blocks the
                        // thread that delivers broadcasts to this receiver, and it recurs for
                        // every disconnected or error report.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (audioManager != null) {
                        try {
                            audioManager.startBluetoothSco();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
