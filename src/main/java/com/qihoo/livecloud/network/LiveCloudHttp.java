/*
 * startRequest calls the subclass's send on a new thread and, if it throws, calls retry, unless
 * the request was canceled. post sends one POST through a shared OkHttp client and reports a data
 * dot to the manager, while progressBody streams bytes and reports progress. Once canceled, an
 * instance stays canceled: it neither sends, retries nor calls removeHttp.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.upload.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.UploadConstant;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 上传的一步：在自己的线程中发送请求（send），失败时重试（retry）；取消后不再发送，也不再回调
 */
public abstract class LiveCloudHttp {
    /**
     * The per-request clients built in post derive from this one and so reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    protected final LiveCloudUploadManager mManager;
    protected final String mUrl;
    protected final LiveCloudHttpParam mParam;
    protected int mCurrRetry;
    /** 打点的阶段（UploadConstant.StageType）和块号 */
    protected int mStage;
    protected int mBlockId = -1;
    /** 最近一次请求的应答 */
    protected String mAnswer;

    private volatile Call mCall;
    private volatile boolean mRunning;
    private volatile boolean mCanceled;

    public LiveCloudHttp(LiveCloudUploadManager manager, String url, LiveCloudHttpParam param) {
        mManager = manager;
        mUrl = url;
        mParam = param;
    }

    public void setCurrRetry(int currRetry) {
        mCurrRetry = currRetry;
    }

    /** 在子线程中执行的请求 */
    protected abstract void send() throws Exception;

    /** 请求失败（网络错误或应答码不是 200、401） */
    protected abstract void retry();

    protected final void startRequest() {
        // Set before the thread starts, so isRunning is already true when startRequest returns.
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send();
                } catch (Exception e) {
                    Logger.w(UploadConstant.TAG, "LiveCloudUpload, " + mUrl + ": " + e);
                    if (!mCanceled) {
                        retry();
                    }
                } finally {
                    mRunning = false;
                    // Runs on success and on failure alike; a canceled request leaves the
                    // manager's list alone.
                    if (!mCanceled) {
                        mManager.removeHttp(LiveCloudHttp.this);
                    }
                }
            }
        }, "LiveCloudUpload-http").start();
    }

    /**
     * POST，带参数、请求头和超时；应答存入 mAnswer，返回应答码。取消后抛出 IOException
     */
    protected int post(String url, RequestBody body) throws IOException {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : mParam.parameter.entrySet()) {
            httpUrl.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(httpUrl.build()).post(body);
        for (Map.Entry<String, String> e : mParam.requestProperty.entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        OkHttpClient client = CLIENT.newBuilder().connectTimeout(mParam.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(mParam.timeout, TimeUnit.MILLISECONDS).writeTimeout(mParam.timeout, TimeUnit.MILLISECONDS).build();
        // Pairs with the synchronized cancelHttpRequest: either cancel sees the new call and
        // cancels it, or this check sees the flag and no call is made.
        synchronized (this) {
            if (mCanceled) {
                throw new IOException("canceled");
            }
            mCall = client.newCall(request.build());
        }
        int code;
        // Non-2xx answers do not throw: the code is returned, the body is read fully, and the
        // response is closed afterwards.
        try (Response response = mCall.execute()) {
            code = response.code();
            mAnswer = response.body().string();
        }
        // A cancel during execute drops the answer, so no dot is reported for it.
        if (mCanceled) {
            throw new IOException("canceled");
        }
        // A 200 is reported as DOT_SUCCESS_CODE; any other code, such as 500, is reported as is.
        mManager.notifyUploadDataDot(mStage, code == 200 ? UploadConstant.DOT_SUCCESS_CODE : code, mBlockId, mCurrRetry, url);
        return code;
    }

    /** data[off, off + len) 作为请求体，边写边更新上传进度 */
    protected RequestBody progressBody(final byte[] data, final int off, final int len) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public long contentLength() {
                return len;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Writes in 8192-byte chunks and reports each chunk to the manager; example: len
                // 20000 gives 8192, 8192 and 3616, and len 0 writes nothing.
                for (int i = 0; i < len; i += 8192) {
                    int n = Math.min(8192, len - i);
                    sink.write(data, off + i, n);
                    mManager.updateProgress(n);
                }
            }
        };
    }

    public synchronized void cancelHttpRequest() {
        mCanceled = true;
        if (mCall != null) {
            // Stops an execute that is in flight; the flag also keeps any later post from starting
            // a call.
            mCall.cancel();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }
}
