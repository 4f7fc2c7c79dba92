package com.qihoo.livecloud.tools;

/**
 * 调度结果：event 4 成功（带 ServerAddrs），5 失败
 */
public interface ScheduleCallBack {
    void scheduleState(int event, String sid, ServerAddrs serverAddrs);
}
