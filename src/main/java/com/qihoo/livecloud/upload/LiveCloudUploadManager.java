/*
 * Uploads a file or a byte array to one of several candidate upload domains, doing the network
 * steps on a private Looper thread that this object itself runs. The public entry points start
 * that thread and wait until its handler exists. Byte arrays and smaller files then take a single
 * form upload; larger files take a three-step block upload: request, parallel block transfer, then
 * commit. Each step method called off the worker thread reposts itself as a handler message, so
 * requests are always created on the worker. Retries count up to a limit per domain, after which
 * the next domain is tried; success, failure and cancel all end by quitting the looper.
 */
package com.qihoo.livecloud.upload;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.livecloud.network.LiveCloudHttp;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUploadControl;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UploadDataInfo;
import com.qihoo.livecloud.upload.bean.ObjectRequestResult;
import com.qihoo.livecloud.upload.blockupload.LiveCloudBlockUploadStep1;
import com.qihoo.livecloud.upload.blockupload.LiveCloudBlockUploadStep2;
import com.qihoo.livecloud.upload.blockupload.LiveCloudBlockUploadStep3;
import com.qihoo.livecloud.upload.formupload.LiveCloudFormUpload;
import com.qihoo.livecloud.upload.utils.UploadError;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread.start may run only once per Thread, so after exit() clears mReady a second upload call on
 * the same instance would reach super.start again and throw; each instance carries one upload.
 */
public class LiveCloudUploadManager extends Thread implements LiveCloudUploadEvent {

    /**
     * Message codes dispatched by WorkerThreadHandler, each to the step method of the same
     * purpose; the values only need to be distinct.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 4112;      //WorkerThread退出
    private static final int ACTION_BLOCK_UPLOAD_STEP1 = 4113;
    private static final int ACTION_BLOCK_UPLOAD_STEP2 = 4114;
    private static final int ACTION_BLOCK_UPLOAD_STEP2_OK = 4116;
    private static final int ACTION_BLOCK_UPLOAD_STEP3 = 4117;      //开始提交BlockUpload
    private static final int ACTION_START_FORM_UPLOAD = 4118;       //开始上传文件
    private static final int ACTION_FORM_UPLOAD_BYTE = 4119;

    private OnUploadListener mListener;

    private LiveCloudUploadConfig mConfig;

    /**
     * Every request started is registered through addHttp so that cancel and releaseStep2 can
     * abort whatever is still listed.
     */
    private Vector<LiveCloudHttp> mAllHttp = new Vector<LiveCloudHttp>();

    private String mToken;

    /**
     * Counts block-request attempts on the current domain; form uploads pass their retry count as
     * an argument instead, and changeDomain resets this to 0.
     */
    private AtomicInteger mCurrRetry = new AtomicInteger(0);

    /**
     * Read once in the constructor; mCurrDomainIndex indexes the candidate array and must stay
     * below this count before createUrl runs.
     */
    private int mDomainNum;
    private int mCurrDomainIndex;
    /**
     * Set only after Stats.userStart, so failure and cancel stop a stats session only if one was
     * opened.
     */
    private boolean needStatsStop = false;
    /**
     * Chooses the URL path in createUrl and the block id written into finish dots.
     */
    private int mCurrUploadType;

    private String mCommitUrl;
    /**
     * Number of parallel block transfers still running; the commit step starts when it reaches
     * zero.
     */
    private AtomicInteger mUploadThreadNum = new AtomicInteger(0);
    /**
     * Set by run() only after the handler exists, so start() cannot return while posting would
     * still be impossible.
     */
    private boolean mReady;
    private WorkerThreadHandler mWorkerHandler;

    /**
     * 定义上传进度，每次让进度+进度文件大小的1/50
     */
    private int flushProgressSize;
    /**
     * Progress must exceed this before the next onProgress callback; it advances by
     * flushProgressSize each time one fires.
     */
    private int nextFlushProgressSize = 0;
    /**
     * A single thread delivers onProgress callbacks in submission order and off the worker thread;
     * exit() shuts it down.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Filled in the constructor; supplies the candidate domains, the retry limit, the timeout in
     * seconds and the file size threshold.
     */
    private SDKUploadControl mUploadControl = new SDKUploadControl();
    private UploadProgress mUploadProgress;
    private UploadDot mUploadDot;
    private File mFile;

    public LiveCloudUploadManager() {
        Stats.getUploadControlInfo(mUploadControl);

        mUploadProgress = new UploadProgress();
        mUploadDot = new UploadDot();

        //uploadcontrol里面获取上传域名，mDoaminNum表示域名个数；
        mDomainNum = mUploadControl.getCandidateNames().length;
        mCurrDomainIndex = 0;

    }

    /**
     * Byte arrays always use form upload; unlike uploadFile, a null config is allowed and only
     * skips the stats calls. Failures found before start() reach exit() while no handler exists,
     * so nothing is posted.
     */
    public void upload(byte[] data, String fileName, String token, LiveCloudUploadConfig config, OnUploadListener listener) {
        this.mListener = listener;
        this.mConfig = config;
        this.mToken = token;
        if (data == null || data.length == 0) {
            uploadFailed(-112, "upload data is NULL!");
            return;
        }

        mUploadProgress.setTotalSize(data.length);

        //<--- Token ----
        if (TextUtils.isEmpty(token)) {
            uploadFailed(-111, "UploadToken is NULL!");
            return;
        }

        // Blocks until the worker handler exists, so the form upload below can be posted to it.
        this.start();

        if (mConfig != null) {
            //上传耗时和速度统计开始
            mUploadDot.start();
            //设置总字节数
            mUploadDot.setTotalBytes(data.length);
            //设置会话ID
            mUploadDot.setSid(this.mConfig.getSid());
            Stats.userStart(mConfig.getSid(),
                    mConfig.getUid(), mConfig.getCid(), mConfig.getNet(), mConfig.getRid());
            needStatsStop = true;
        }

        // Integer division: 5000 bytes gives 100, so the first callback fires once progress passes
        // 100; under 50 bytes the step is 0 and every update with progress above 0 fires.
        flushProgressSize = data.length / 50;
        nextFlushProgressSize = flushProgressSize;

        mCurrUploadType = UploadConstant.UPLOAD_TYPE_FORM;
        // Called on the caller's thread, so this only posts ACTION_FORM_UPLOAD_BYTE with the data
        // and name.
        startFormUploadForByteArray(0, data, fileName);
    }

    /**
     * 开始上传文件, 根据文件大小会选择不同的上传策略
     *
     * @param file     要上传的文件
     * @param token    上传的token
     * @param listener 上传回调
     */
    public void uploadFile(File file, String token, LiveCloudUploadConfig config, OnUploadListener listener) {
        this.mListener = listener;
        this.mConfig = config;
        this.mToken = token;
        // Listener and config are mandatory here and throw, whereas the checks below report
        // through uploadFailed, each with its own code.
        if (mListener == null) {
            throw new NullPointerException("OnUploadListener is null!");
        }

        if (mConfig == null) {
            throw new NullPointerException("LiveCloudConfig is null!");
        }

        //<--- Token ----
        if (TextUtils.isEmpty(mToken)) {
            uploadFailed(-111, "UploadToken is NULL!");
            return;
        }

        if (file == null) {
            uploadFailed(-104, "Upload file is NULL!");
            return;
        } else if (!file.exists()) {
            uploadFailed(-105, "File not exists");
            return;
        } else if (file.isDirectory()) {
            uploadFailed(-108, "File is directory!");
            return;
        } else if (file.length() == 0) {
            uploadFailed(-113, "File's size is 0 byte!");
            return;
        }

        // The thread starts only after validation, so rejected files never start the worker.
        this.start();

        mUploadProgress.setTotalSize(file.length());

        this.mFile = file;

        //上传耗时和速度统计开始
        mUploadDot.start();
        //设置总字节数
        mUploadDot.setTotalBytes(file.length());
        //设置会话ID
        mUploadDot.setSid(config.getSid());
        Stats.userStart(config.getSid(),
                config.getUid(), config.getCid(), config.getNet(), config.getRid());
        needStatsStop = true;

        // 每上传文件大小的1/50回调一次进度
        flushProgressSize = (int) (file.length() / 50);
        nextFlushProgressSize = flushProgressSize;
        int fileSizeThreshhold = mUploadControl.getFileSizeThreshhold();
        // The threshold is multiplied by 1000 and compared with the byte length: with a threshold
        // of 100, a 100000-byte file goes by form and a 100001-byte file by blocks.
        if (file.length() > fileSizeThreshhold * 1000) {
            mCurrUploadType = UploadConstant.UPLOAD_TYPE_BLOCK;
            startBlockUpload();
        } else {
            mCurrUploadType = UploadConstant.UPLOAD_TYPE_FORM;
            startFormUpload(0);
        }

    }

    /**
     * 是否可以正常使用了
     */
    public boolean isReady() {
        return mReady;
    }


    @Override
    public synchronized void start() {
        if (!isReady()) {
            super.start();
            waitForReady();
        }
    }

    private final void waitForReady() {
        // An interrupt is only logged; the loop keeps polling every 20 ms until mReady is true.
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        if (mAllHttp.size() > 0) {
            for (int i = 0; i < mAllHttp.size(); i++) {
                LiveCloudHttp http = mAllHttp.elementAt(i);
                if (http != null) {
                    http.cancelHttpRequest();
                }
            }
            mAllHttp.removeAllElements();
        }

        if (needStatsStop) {
            int blockid = caluBlockid();
            notifyUploadDataDot(UploadConstant.StageType.ST_FINISH, UploadConstant.DOT_UPLOAD_CANCEL, blockid, 0, UploadConstant.DEFAULT_URI);
        }
        uploadFailed(-110, "User canceled upload!");
    }

    @Override
    public void run() {
        // Looper.prepare must come before creating the handler, because a Handler built with no
        // looper argument binds to the current thread's looper.
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        mReady = true;
        Looper.loop();
    }

    /**
     * Unlike cancel, aborts only requests still running and reports neither failure nor stats.
     */
    public void releaseStep2() {
        for (int i = 0; i < mAllHttp.size(); i++) {
            LiveCloudHttp http = mAllHttp.elementAt(i);
            if (http != null && http.isRunning()) {
                http.cancelHttpRequest();
            }
        }
        mAllHttp.removeAllElements();
    }

    /**
     * 开始上传文件
     *
     * @param currRetry 重试次数, 如果超过上传上限，会切换域名
     */
    public void startFormUpload(int currRetry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_START_FORM_UPLOAD;
                msg.obj = new Object[]{currRetry};
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }

        if (currRetry >= mUploadControl.getMaxRetry()) {
            if (changeDomain()) {
                currRetry = 0;
            } else {
                return;
            }
        }

        String url = createUrl();

        LiveCloudHttpParam param = new LiveCloudHttpParam();
        // The control timeout is in seconds; the request parameter takes milliseconds.
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }
        LiveCloudFormUpload formUploadHttp = new LiveCloudFormUpload(this, url, param);
        addHttp(formUploadHttp);
        formUploadHttp.setCurrRetry(currRetry);
        formUploadHttp.setToken(mToken);
        formUploadHttp.uploadFile(mFile);
    }

    /**
     * 开始上传文件数组
     *
     * @param currRetry 重试次数, 如果超过上传上限，会切换域名
     */
    public void startFormUploadForByteArray(int currRetry, byte[] data, String fileName) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_FORM_UPLOAD_BYTE;
                msg.obj = new Object[]{currRetry, data, fileName};
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }

        if (currRetry >= mUploadControl.getMaxRetry()) {
            if (changeDomain()) {
                currRetry = 0;
            } else {
                return;
            }
        }

        String url = createUrl();

        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }
        LiveCloudFormUpload formUploadHttp = new LiveCloudFormUpload(this, url, param);
        addHttp(formUploadHttp);
        formUploadHttp.setCurrRetry(currRetry);
        formUploadHttp.setToken(mToken);
        formUploadHttp.uploadData(data, fileName);
    }

    /**
     * Returns -1 when no upload type has been chosen yet.
     */
    private int caluBlockid() {
        int blockid = -1;
        if (mCurrUploadType == UploadConstant.UPLOAD_TYPE_BLOCK) {
            blockid = UploadConstant.DOT_FINISH_BLOCKUPLOAD_BLOCKID;
        } else if (mCurrUploadType == UploadConstant.UPLOAD_TYPE_FORM) {
            blockid = UploadConstant.DOT_FINISH_FORMUPLOAD_BLOCKID;
        }
        return blockid;
    }

    /**
     * Advances to the next candidate; with 3 domains, index 1 and 2 succeed and index 3 records a
     * failed dot with the maximum retry count and reports -109. On success resetProgress keeps the
     * best byte count so reported progress does not drop.
     */
    public boolean changeDomain() {
        mCurrDomainIndex++;
        if (mCurrDomainIndex >= mDomainNum) {
            int blockid = caluBlockid();
            notifyUploadDataDot(UploadConstant.StageType.ST_FINISH,
                    UploadConstant.DOT_UPLOAD_FAILED, blockid, mUploadControl.getMaxRetry(), UploadConstant.DEFAULT_URI);
            uploadFailed(-109, "Retry " + mCurrRetry.get() + " times(use BlockUpload), but the upload failed!");
            return false;
        } else {
            mCurrRetry.set(0);
            mUploadProgress.resetProgress();
            return true;
        }
    }

    /**
     * 开始大文件分块上传
     */
    public void startBlockUpload() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_BLOCK_UPLOAD_STEP1);
            }
            return;
        }

        int requestCurrRetry = mCurrRetry.get();
        if (requestCurrRetry >= mUploadControl.getMaxRetry()) {
            if (changeDomain() == false) {
                return;
            }
            requestCurrRetry = 0;
        }

        String url = createUrl();

        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        HashMap<String, String> requestProperty = new HashMap<String, String>();
        requestProperty.put(UploadConstant.AUTHORIZATION, mToken);
        param.setRequestProperty(requestProperty);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }
        LiveCloudBlockUploadStep1 http = new LiveCloudBlockUploadStep1(this, url, param);
        addHttp(http);

        http.setCurrRetry(requestCurrRetry);
        http.post();

        mCurrRetry.addAndGet(1);
    }

    /**
     * The counter is set before any transfer starts, so each completion counts against the full
     * parallel number; with parallel 3, indices 0, 1 and 2 each start at retry 0.
     */
    public void startBlockUploadTransport(ObjectRequestResult objectRequestResult) {
        int parallel = objectRequestResult.parallel;
        mUploadThreadNum.set(parallel);
        mCommitUrl = objectRequestResult.commit_url;
        for (int i = 0; i < parallel; i++) {
            blockUploadStep2(objectRequestResult, i, 0);
        }
    }

    /**
     * The URL comes from the block head at threadIndex; the retry limit is handed to the transfer
     * object, and no domain switch happens at this step.
     */
    public void blockUploadStep2(ObjectRequestResult objectRequestResult, int threadIndex, int currRetryTimes) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message envelop = new Message();
                envelop.what = ACTION_BLOCK_UPLOAD_STEP2;
                envelop.obj = new Object[]{objectRequestResult, threadIndex, currRetryTimes};
                mWorkerHandler.sendMessage(envelop);
            }
            return;
        }
        String postUrl = objectRequestResult.block_heads.get(threadIndex).next_block_url;
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }
        LiveCloudBlockUploadStep2 httpTransport = new LiveCloudBlockUploadStep2(this, postUrl, param);
        addHttp(httpTransport);

        httpTransport.setObjectRequestResult(objectRequestResult);
        httpTransport.setMaxRetryTimes(mUploadControl.getMaxRetry());
        httpTransport.setCurrRetry(currRetryTimes);
        httpTransport.setIndex(threadIndex);
        httpTransport.upload(mFile);
    }

    /**
     * Runs on the worker so decrements are serialized; with 3 transfers the count goes 2, 1, 0 and
     * only the last one starts the commit with retry 0.
     */
    public void checkBlockUploadTransportOK() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_BLOCK_UPLOAD_STEP2_OK);
            }
            return;
        }

        int resNum = mUploadThreadNum.decrementAndGet();
        if (resNum <= 0) {
            blockUploadStep3(0);
        }
    }

    /**
     * Posts to the commit URL saved from the step-1 result; retries are bounded by the limit
     * handed to the commit object.
     */
    public void blockUploadStep3(int currRetry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_BLOCK_UPLOAD_STEP3;
                msg.obj = new Object[]{currRetry};
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }

        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }
        LiveCloudBlockUploadStep3 step3 = new LiveCloudBlockUploadStep3(this, mCommitUrl, param);
        addHttp(step3);
        step3.setMaxRetry(mUploadControl.getMaxRetry());
        step3.setCurrRetry(currRetry);
        step3.post();
    }

    /**
     * Sets the block total, zeroes the uploaded count and notifies the listener at once on the
     * calling thread.
     */
    public void resetBlockProgress(int totalBlock) {
        mUploadProgress.resetBlockProgress(totalBlock);
        mListener.onBlockProgress(mUploadProgress.getTotalBlockNum(), mUploadProgress.getBlockProgress());
    }

    /**
     * 增加进度的大小
     * 为了防止过度频繁调用onProgress造成线程卡顿，当进度增加到文件大小1/50的时候回调一次
     *
     * @param add 新上传的字节数
     */
    public void updateProgress(long add) {
        // Adds to the bytes sent on the current domain; the callback check uses getProgress, which
        // also counts bytes reached before a domain switch.
        mUploadProgress.addProgress(add);
        asynUpdateProgress();
    }

    /**
     * 在子线程中运行UI回调，防止线程卡顿
     */
    private void asynUpdateProgress() {
        // Only one callback fires per update, and the threshold moves a single step even if
        // progress jumped several: with a step of 100 and a jump to 350, one callback fires and
        // the next threshold is 200, so later updates catch up one step at a time. The listener
        // reads progress when the task runs, not when it was queued.
        if (mUploadProgress.getProgress() > nextFlushProgressSize) {
            nextFlushProgressSize += flushProgressSize;
            if (mThreadPool != null && !mThreadPool.isShutdown()) {
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgress(mUploadProgress.getTotalSize(), mUploadProgress.getProgress());
                    }
                });
            }
        }
    }

    public void addBlockProgress() {
        // Unlike byte progress, the block callback runs directly on the calling thread.
        mUploadProgress.addBlockProgress();
        mListener.onBlockProgress(mUploadProgress.getTotalBlockNum(), mUploadProgress.getBlockProgress());
    }

    public void uploadFinish(String result) {
        //确保最终100%回调
        mListener.onProgress(mUploadProgress.getTotalSize(), mUploadProgress.getTotalSize());

        int blockid = -1;
        if (mCurrUploadType == UploadConstant.UPLOAD_TYPE_BLOCK) {
            blockid = UploadConstant.DOT_FINISH_BLOCKUPLOAD_BLOCKID;
        } else if (mCurrUploadType == UploadConstant.UPLOAD_TYPE_FORM) {
            blockid = UploadConstant.DOT_FINISH_FORMUPLOAD_BLOCKID;
            //form表单提交的时候直接告诉前端100%进度
            mListener.onBlockProgress(1, 1);
        }
        // Success is reported before the stats calls and before the looper quits.
        mListener.onSuccess(result);

        if (mConfig != null) {
            notifyUploadDataDot(UploadConstant.StageType.ST_FINISH,
                    UploadConstant.DOT_SUCCESS_CODE, blockid, 0, UploadConstant.DEFAULT_URI);
            Stats.userStop(mConfig.getSid());
            Stats.userDestroy(mConfig.getSid());
        }
        exit();
    }

    public void uploadFailed(int error, String more) {
        // Stats are closed only if userStart ran and a config exists; exit() then posts the quit
        // when called off the worker thread.
        mListener.onFailed(new UploadError(error, "LiveCloudUpload," + more));
        if (needStatsStop && mConfig != null) {
            Stats.userStop(mConfig.getSid());
            Stats.userDestroy(mConfig.getSid());
        }
        exit();
    }

    public void notifyUploadDataDot(int stageType, int errCode, int blockID, int retryCnt, String uri) {
        // Uses the bytes sent on the current domain only, not the higher value kept from before a
        // domain switch.
        long uploadedBytes = mUploadProgress.getActualUpload();
        mUploadDot.notifyUploadData(stageType, errCode, blockID, retryCnt, uploadedBytes, uri);
    }

    public void addHttp(LiveCloudHttp http) {
        mAllHttp.add(http);
        Logger.d(UploadConstant.TAG, "LiveCloudUpload, addHttp...,size is:" + mAllHttp.size() + ", http is : " + http.getClass().getName());
    }

    public void removeHttp(LiveCloudHttp http) {
        mAllHttp.remove(http);
        Logger.d(UploadConstant.TAG, "LiveCloudUpload, removeHttp...,size is:" + mAllHttp.size() + ", http is : " + http.getClass().getName());
    }

    public String createUrl() {
        String domainName = getDomainName();

        String dip = getInetAddress(Uri.parse(domainName.contains("://") ? domainName : "https://" + domainName).getHost());
        mUploadDot.setDip(dip);

        String lowerDomainName = domainName.toLowerCase();
        if (!lowerDomainName.startsWith("https://") && !lowerDomainName.startsWith("http://")) {
            domainName = "https://" + domainName;
        }
        if (!domainName.endsWith("/")) {
            domainName = domainName + "/";
        }

        return mCurrUploadType == UploadConstant.UPLOAD_TYPE_BLOCK ? domainName + UploadConstant.BLOCK_REQUEST : domainName + UploadConstant.FORM_REQUEST;
    }

    /**
     * Throws when no candidates exist; otherwise returns the entry at the current domain index.
     */
    private String getDomainName() {
        String[] urlArray = mUploadControl.getCandidateNames();
        if (urlArray == null || urlArray.length <= 0) {
            throw new NullPointerException("LiveCloudUpload,Upload url is null! Get UploadControl failed! ");
        }
        return urlArray[mCurrDomainIndex];
    }

    /**
     * On a failed lookup the host name itself is returned, trimmed, so the dot still gets a value.
     */
    private String getInetAddress(String host) {
        String address = host;
        try {
            address = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return address.trim();
    }

    /**
     * Off the worker thread it only posts the quit. On the worker, Looper.quit drops messages not
     * yet delivered, and releasing the handler makes any that still arrive be logged and ignored.
     * ExecutorService.shutdown lets progress callbacks already queued still run.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            }
            return;
        }

        mReady = false;
        Looper.myLooper().quit();
        if (mWorkerHandler != null) {
            mWorkerHandler.release();
        }

        if (mThreadPool != null) {
            mThreadPool.shutdown();
        }

        Logger.w(UploadConstant.TAG, "LiveCloudUpload, WorkerThead exit()...");
    }

    /**
     * Static nested class with an explicit reference that release() clears, so messages after exit
     * only log. Each case casts the Object[] payload back to the types its sender packed, unboxing
     * Integers to int.
     */
    private static final class WorkerThreadHandler extends Handler {

        private LiveCloudUploadManager mWorkerThread;

        WorkerThreadHandler(LiveCloudUploadManager thread) {
            mWorkerThread = thread;
        }

        public void release() {
            this.mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == mWorkerThread) {
                Logger.w(UploadConstant.TAG, "LiveCloudUpload, handler is already released! " + msg.what);
                return;
            }

            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT: {
                    mWorkerThread.exit();
                    break;
                }
                case ACTION_BLOCK_UPLOAD_STEP1: {
                    mWorkerThread.startBlockUpload();
                    break;
                }
                case ACTION_BLOCK_UPLOAD_STEP2: {
                    Object[] obj = (Object[]) msg.obj;
                    mWorkerThread.blockUploadStep2((ObjectRequestResult) obj[0], (Integer) obj[1], (Integer) obj[2]);
                    break;
                }
                case ACTION_BLOCK_UPLOAD_STEP2_OK: {
                    mWorkerThread.checkBlockUploadTransportOK();
                    break;
                }
                case ACTION_BLOCK_UPLOAD_STEP3: {
                    Object[] object = (Object[]) msg.obj;
                    mWorkerThread.blockUploadStep3((Integer) object[0]);
                    break;
                }
                case ACTION_START_FORM_UPLOAD: {
                    Object[] objectForm = (Object[]) msg.obj;
                    mWorkerThread.startFormUpload((Integer) objectForm[0]);
                    break;
                }
                case ACTION_FORM_UPLOAD_BYTE: {
                    Object[] objectByte = (Object[]) msg.obj;
                    mWorkerThread.startFormUploadForByteArray((Integer) objectByte[0], (byte[]) objectByte[1], (String) objectByte[2]);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * maxUpload keeps the highest byte count reached on an earlier domain, so reported progress
     * never goes backwards: with 600 of 1000 sent and a domain switch, actual becomes 0 and max
     * 600, and getProgress returns 600 until actual passes it. Results are capped at total.
     */
    private static class UploadProgress {
        private AtomicLong total = new AtomicLong(0);              //总大小
        private AtomicLong actualUpload = new AtomicLong(0);       //实际已经上传大小
        private AtomicLong maxUpload = new AtomicLong(0);          //出现错误前的最大上传数

        private AtomicInteger mTotalBlockNum = new AtomicInteger(0);
        private AtomicInteger mUploadedBlockNum = new AtomicInteger(0);

        public void setTotalSize(long total) {
            this.total.set(total);
        }

        public long getTotalSize() {
            return total.get();
        }

        public int getTotalBlockNum() {
            return mTotalBlockNum.get();
        }

        public void addProgress(long add) {
            actualUpload.addAndGet(add);
        }

        public int addBlockProgress() {
            return mUploadedBlockNum.addAndGet(1);
        }

        /**
         * Records the count reached before zeroing it, so getProgress can fall back to that value
         * after a domain switch.
         */
        public void resetProgress() {
            if (actualUpload.get() > maxUpload.get()) {
                maxUpload.set(actualUpload.get());
            }
            actualUpload.set(0);
        }

        private void resetBlockProgress(int totalBlock) {
            mTotalBlockNum.set(totalBlock);
            mUploadedBlockNum.set(0);
        }

        public long getActualUpload() {
            return actualUpload.get();
        }

        public long getProgress() {
            long get = actualUpload.get() > maxUpload.get() ? actualUpload.get() : maxUpload.get();
            get = get > total.get() ? total.get() : get;
            return get;
        }

        public int getBlockProgress() {
            // Capped at the block total, so extra completions never report above 100%.
            return mUploadedBlockNum.get() > mTotalBlockNum.get() ? mTotalBlockNum.get() : mUploadedBlockNum.get();
        }
    }

    /**
     * Collects the fields of one stats report; startTime is reset by start() so speed is measured
     * from the upload's start, not from construction.
     */
    private static class UploadDot {
        private String sid;
        private String dip;
        private long totalBytes;
        private int conTime;
        private int respTime;
        private long startTime;

        public UploadDot() {
            startTime = System.currentTimeMillis();
            conTime = 0;
            respTime = 0;
        }

        public void start() {
            startTime = System.currentTimeMillis();
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setDip(String dip) {
            this.dip = dip;
        }

        public void setTotalBytes(long total) {
            this.totalBytes = total;
        }

        /**
         * Elapsed milliseconds, at least 1 to avoid division by zero; long division happens before
         * widening, so 500000 bytes in 2000 ms gives 250000.0 bytes per second.
         */
        private double getAvgSpeed(long uploadedBytes) {
            // bytes per second
            int time = Math.max(1, (int) (System.currentTimeMillis() - startTime));
            return (1000L * uploadedBytes) / time;
        }

        public void notifyUploadData(int stageType, int errCode,
                                     int blockID, int retryCnt, long uploadedBytes,
                                     String uri) {
            UploadDataInfo dataInfo = new UploadDataInfo();
            dataInfo.setUri(uri);
            dataInfo.setDip(dip);
            dataInfo.setConTime(conTime);
            dataInfo.setRespTime(respTime);
            dataInfo.setAvgSpeed(getAvgSpeed(uploadedBytes));
            dataInfo.setTotalBytes(totalBytes);
            dataInfo.setErrCode(errCode);
            dataInfo.setBlockID(blockID);
            dataInfo.setRetryCnt(retryCnt);
            // A report is sent only when a session id was set; otherwise it is only logged.
            if (!TextUtils.isEmpty(sid)) {
                Stats.notifyUploadData(sid, stageType, dataInfo);
            } else {
                Logger.w(UploadConstant.TAG, "ian, Warning!! sid is null!");
            }
        }
    }

}
