package com.qihoo.livecloud.tools;

/**
 * With no setter here, a new instance reports 0 for both fields, which means off for each.
 */
public class CloudControlPublisher {
    private int mStreamStatusInterval;  //流状态回调时间间隔  单位毫秒   <=0表示关闭
    private int mCombinedTask;//是否开启合流作为推流  1:开启合流   0:不开启合流


    public int getStreamStatusInterval() {
        return mStreamStatusInterval;
    }

    /**
     * 是否开启云端混流转码   1：开启混流转码   0：不开启混流转码
     */
    public int getCombinedTask() {
        return mCombinedTask;
    }
}
