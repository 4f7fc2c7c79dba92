package com.qihoo.livecloud.hostin.sdk.event;

public interface QHLiveCloudPrepareCallBack {
    public void scheduleCallback(int errorType, String errorCode, String what);
}
