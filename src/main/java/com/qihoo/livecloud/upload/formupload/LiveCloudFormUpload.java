/*
 * Sends one file or byte array to the upload URL as a multipart form holding the token and the
 * file, on top of the request cycle that LiveCloudHttp runs. Callers set the token first, then
 * call uploadFile or uploadData. Each records the payload and stage and calls startRequest, and
 * send later builds and posts the body. Results go back to the owning LiveCloudUploadManager, and
 * retry asks that manager to start a fresh form upload with the next retry count.
 */
package com.qihoo.livecloud.upload.formupload;

import com.qihoo.livecloud.network.LiveCloudHttp;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.upload.LiveCloudUploadManager;
import com.qihoo.livecloud.upload.UploadConstant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.MultipartBody;

/**
 * 表单上传（Object.upload）：multipart 表单，字段 token 和 file
 */
public class LiveCloudFormUpload extends LiveCloudHttp {
    /**
     * Payload for uploadFile; send reads it only when mData is null.
     */
    private File mFile;
    private byte[] mData;
    private String mFileName;
    private String mToken;

    public LiveCloudFormUpload(LiveCloudUploadManager manager, String url, LiveCloudHttpParam param) {
        super(manager, url, param);
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void uploadFile(File file) {
        mFile = file;
        // The part's file name comes from the file itself; uploadData takes it from the caller
        // instead.
        mFileName = file.getName();
        mStage = UploadConstant.StageType.ST_FORM_UPLOAD;
        startRequest();
    }

    public void uploadData(byte[] data, String fileName) {
        mData = data;
        mFileName = fileName;
        mStage = UploadConstant.StageType.ST_BYTEARRAY_FORM_UPLOAD;
        startRequest();
    }

    @Override
    protected void send() throws Exception {
        // A file is read fully into memory on each send, so file and byte-array uploads share one
        // body path.
        byte[] data = mData;
        if (data == null) {
            data = Files.readAllBytes(mFile.toPath());
        }
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", mToken)
                .addFormDataPart("file", mFileName, progressBody(data, 0, data.length))
                .build();
        // A 200 ends the upload with the server's answer. A 401 is reported as a refused token and
        // not thrown. Any other code throws, handing the failure to the caller of send.
        int code = post(mUrl, body);
        if (code == 200) {
            mManager.uploadFinish(mAnswer);
        } else if (code == UploadConstant.HTTP_ERROR_401) {
            mManager.uploadFailed(code, "FormUpload, token refused: " + mAnswer);
        } else {
            throw new IOException("HTTP " + code + " " + mAnswer);
        }
    }

    @Override
    protected void retry() {
        if (mData == null) {
            mManager.startFormUpload(mCurrRetry + 1);
        } else {
            // The byte-array case passes the data and name again so the new request can be built
            // from them.
            mManager.startFormUploadForByteArray(mCurrRetry + 1, mData, mFileName);
        }
    }
}
