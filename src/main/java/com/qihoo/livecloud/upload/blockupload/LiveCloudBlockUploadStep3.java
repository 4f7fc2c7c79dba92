/*
 * Posts an empty body to the commit URL and passes the answer to uploadFinish. A failure retries
 * this step until the limit, then restarts the whole block upload from the first step.
 */
package com.qihoo.livecloud.upload.blockupload;

import com.qihoo.livecloud.network.LiveCloudHttp;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.upload.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.UploadConstant;

import java.io.IOException;

import okhttp3.RequestBody;

/**
 * 分块上传第三步：所有块传完后提交（commit_url），应答即上传结果
 */
public class LiveCloudBlockUploadStep3 extends LiveCloudHttp {
    private int mMaxRetry;

    public LiveCloudBlockUploadStep3(LiveCloudUploadManager manager, String url, LiveCloudHttpParam param) {
        super(manager, url, param);
        mStage = UploadConstant.StageType.ST_COMMIT;
    }

    public void setMaxRetry(int maxRetry) {
        mMaxRetry = maxRetry;
    }

    public void post() {
        startRequest();
    }

    @Override
    protected void send() throws Exception {
        int code = post(mUrl, RequestBody.create(null, new byte[0]));
        if (code != 200) {
            throw new IOException("HTTP " + code + " " + mAnswer);
        }
        // The server's answer text is handed on unchanged as the upload result.
        mManager.uploadFinish(mAnswer);
    }

    @Override
    protected void retry() {
        // With mMaxRetry 3, mCurrRetry 0 and 1 schedule another commit, while 2 falls back to
        // startBlockUpload.
        if (mCurrRetry + 1 < mMaxRetry) {
            mManager.blockUploadStep3(mCurrRetry + 1);
        } else {
            mManager.startBlockUpload();
        }
    }
}
