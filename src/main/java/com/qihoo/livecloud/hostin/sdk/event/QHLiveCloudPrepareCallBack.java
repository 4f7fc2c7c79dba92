/*
 * Declares a single callback that delivers an error code with sn and reason strings.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHLiveCloudPrepareCallBack {
    public void scheduleCallback(int errCode, String sn, String reason);
}
