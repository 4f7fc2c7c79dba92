package com.qihoo.livecloud.upload;

/**
 * 一次上传：uploadFile / uploadData 的返回值，可取消
 */
public interface LiveCloudUploadEvent {

    /**
     * 取消上传：停止所有请求，回调 onFailed(-110)
     */
    void cancel();
}
