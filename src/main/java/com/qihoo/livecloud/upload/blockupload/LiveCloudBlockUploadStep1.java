/*
 * Sends the upload request as an empty POST and, on success, parses the answer and hands it to the
 * manager. The manager then resets the block counter to parallel and starts the block transport;
 * retry restarts this step through the manager.
 */
package com.qihoo.livecloud.upload.blockupload;

import com.qihoo.livecloud.network.LiveCloudHttp;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.upload.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.UploadConstant;
import com.qihoo.livecloud.upload.bean.ObjectRequestResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.RequestBody;

/**
 * 分块上传第一步：请求上传（Object.request，凭证在 Authorization 头），得到并发数、各块地址和提交地址
 */
public class LiveCloudBlockUploadStep1 extends LiveCloudHttp {

    public LiveCloudBlockUploadStep1(LiveCloudUploadManager manager, String url, LiveCloudHttpParam param) {
        super(manager, url, param);
        mStage = UploadConstant.StageType.ST_SLICE_REQUEST;
    }

    public void post() {
        startRequest();
    }

    @Override
    protected void send() throws Exception {
        // post returns the status code and leaves the response text in mAnswer.
        int code = post(mUrl, RequestBody.create(null, new byte[0]));
        // A 401 is reported through uploadFailed and the method returns without throwing, while
        // any other non-200 code is thrown as an IOException.
        if (code == UploadConstant.HTTP_ERROR_401) {
            mManager.uploadFailed(code, "BlockUpload, token refused: " + mAnswer);
            return;
        } else if (code != 200) {
            throw new IOException("HTTP " + code + " " + mAnswer);
        }
        // getInt, getString and getJSONArray throw on a missing field, so an incomplete answer
        // fails like a bad status.
        JSONObject json = new JSONObject(mAnswer);
        ObjectRequestResult result = new ObjectRequestResult();
        result.parallel = json.getInt("parallel");
        result.commit_url = json.getString("commit_url");
        JSONArray heads = json.getJSONArray("block_heads");
        for (int i = 0; i < heads.length(); i++) {
            ObjectRequestResult.BlockHead head = new ObjectRequestResult.BlockHead();
            head.next_block_url = heads.getJSONObject(i).getString("next_block_url");
            result.block_heads.add(head);
        }
        // The counter is reset before any block starts, so a block that finishes early counts
        // against this request's parallel.
        mManager.resetBlockProgress(result.parallel);
        mManager.startBlockUploadTransport(result);
    }

    @Override
    protected void retry() {
        mManager.startBlockUpload();
    }
}
