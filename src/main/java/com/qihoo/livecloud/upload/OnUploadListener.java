/*
 * Callback contract an upload uses to report byte progress, block progress, success and failure.
 */
package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.upload.utils.UploadError;

/**
 * 上传回调（在上传线程中回调）
 */
public interface OnUploadListener {

    /** 已上传字节数 */
    void onProgress(long total, long progress);

    /** 已完成块数（表单上传为 1 块） */
    void onBlockProgress(int totalBlock, int uploadedBlock);

    /** 上传成功，result 为服务器应答 */
    void onSuccess(String result);

    void onFailed(UploadError error);
}
