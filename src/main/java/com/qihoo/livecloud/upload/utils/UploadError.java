/*
 * Immutable pair of an upload error code and its text.
 */
package com.qihoo.livecloud.upload.utils;

/**
 * 上传错误：错误码（见 LiveCloudUploadManager，401 为上传凭证被拒绝）和说明
 */
public class UploadError {
    private final int code;
    private final String message;

    public UploadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints code then message, e.g. code 401 with message "token refused" gives "401: token
        // refused".
        return code + ": " + message;
    }
}
