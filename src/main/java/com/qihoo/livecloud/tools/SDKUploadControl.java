/*
 * Exposes upload limits read-only; nothing here assigns the fields, so a fresh instance reads 0
 * and null.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;

public class SDKUploadControl {
    private int maxTime;
    private int maxRetry;
    private int queueNum;
    private int fileSizeThreshhold;
    private String candidateNames;

    public int getMaxTime() {
        return maxTime;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getQueueNum() {
        return queueNum;
    }

    public int getFileSizeThreshhold() {
        return fileSizeThreshhold;
    }

    /**
     * Null or empty gives null; otherwise the string is split on commas, so "a,b" gives two names.
     */
    public String[] getCandidateNames() {
        return TextUtils.isEmpty(candidateNames) ? null : candidateNames.split(",");
    }
}
