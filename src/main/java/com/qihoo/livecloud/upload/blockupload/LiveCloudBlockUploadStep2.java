/*
 * Uploads one block of the file. send computes the block's byte range from parallel and the index,
 * then posts it in chunks of up to 64 KB, following the URL that each answer gives. After that it
 * counts the block as done and asks the manager whether all blocks have finished.
 */
package com.qihoo.livecloud.upload.blockupload;

import com.qihoo.livecloud.network.LiveCloudHttp;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.upload.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.UploadConstant;
import com.qihoo.livecloud.upload.bean.ObjectRequestResult;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 分块上传第二步：文件分成 parallel 块，第 index 块以 CHUNK_SIZE 为单位依次 POST，
 * 每次应答给出下一片的地址（next_block_url）；整块传完后通知管理器
 */
public class LiveCloudBlockUploadStep2 extends LiveCloudHttp {
    private static final int CHUNK_SIZE = 64 * 1024;

    private ObjectRequestResult mResult;
    private int mMaxRetryTimes;
    private File mFile;

    public LiveCloudBlockUploadStep2(LiveCloudUploadManager manager, String url, LiveCloudHttpParam param) {
        super(manager, url, param);
        mStage = UploadConstant.StageType.ST_BLOCK_UPLOAD;
    }

    public void setObjectRequestResult(ObjectRequestResult result) {
        mResult = result;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        mMaxRetryTimes = maxRetryTimes;
    }

    public void setIndex(int index) {
        mBlockId = index;
    }

    public void upload(File file) {
        mFile = file;
        startRequest();
    }

    @Override
    protected void send() throws Exception {
        // Ceiling division: a 1,000,000-byte file with parallel 3 gives blocks of 333,334 bytes,
        // and block 2 covers 666,668 to 1,000,000, which is 333,332 bytes.
        long blockSize = (mFile.length() + mResult.parallel - 1) / mResult.parallel;
        long offset = blockSize * mBlockId;
        long end = Math.min(mFile.length(), offset + blockSize);
        String url = mUrl;
        try (RandomAccessFile in = new RandomAccessFile(mFile, "r")) {
            // Block 0 above goes out as five 65,536-byte chunks and a last one of 5,654 bytes; a
            // block that starts at or past the file end sends nothing but is still counted.
            while (offset < end) {
                byte[] chunk = new byte[(int) Math.min(CHUNK_SIZE, end - offset)];
                in.seek(offset);
                in.readFully(chunk);
                int code = post(url, progressBody(chunk, 0, chunk.length));
                if (code != 200) {
                    throw new IOException("HTTP " + code + " " + mAnswer);
                }
                offset += chunk.length;
                // Each chunk's address comes from the previous answer, so the chunks must go
                // strictly in order.
                url = new JSONObject(mAnswer).getString("next_block_url");
            }
        }
        // Counting comes before the check, so the check includes this block.
        mManager.addBlockProgress();
        mManager.checkBlockUploadTransportOK();
    }

    @Override
    protected void retry() {
        // With mMaxRetryTimes 3, an attempt whose mCurrRetry is 0 or 1 schedules the same block
        // again, while at 2 the retries end.
        if (mCurrRetry + 1 < mMaxRetryTimes) {
            mManager.blockUploadStep2(mResult, mBlockId, mCurrRetry + 1);
        } else {
            // 这一块重试用尽：停止其他块，重新请求上传（重试次数用尽后换域名）
            mManager.releaseStep2();
            mManager.startBlockUpload();
        }
    }
}
