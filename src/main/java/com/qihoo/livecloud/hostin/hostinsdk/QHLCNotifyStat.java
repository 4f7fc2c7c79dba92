/*
 * Sends one Stats event per call, tagged with the session id from construction, carrying the
 * caller's values plus code and err.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 连麦打点：301 入房请求、302 入房结果、303 心跳、304 登出、305 离开统计、306/307 推拉流错误、
 * 309 静音、310 拉流开始、311 首帧、312 拉流停止、313 远端统计、314 合流更新；经 Stats 上报
 */
public class QHLCNotifyStat {
    private final String mSid;

    public QHLCNotifyStat(String sid) {
        mSid = sid;
    }

    public void notifyStat(int code, int err, HashMap<String, Object> values) {
        try {
            JSONObject data = values == null ? new JSONObject() : new JSONObject(values);
            // code and err overwrite any entries of the same name in values; a null map sends just
            // these two.
            data.put("code", code).put("err", err);
            Stats.notifyEvent("hostin_stat", mSid, data);
        } catch (Exception e) {
            Logger.e(QHLiveCloudConstant.TAG, "notifyStat " + code + ": " + e);
        }
    }
}
