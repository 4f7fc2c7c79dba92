/*
 * Each report becomes one Stats event tagged with the session id given at construction;
 * setUseLiveCloudCombineStream decides whether mix layouts are sent at all. Both methods build
 * their JSON from the arguments and log any failure instead of throwing.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 连麦体验反馈（开始、定时、结束），以及由 LiveCloud 合流时的合流布局；经 Stats 上报
 */
public class QHLCHostInFeedback {
    private final String mSid;
    private boolean mUseLiveCloudCombineStream;

    public QHLCHostInFeedback(String sid) {
        mSid = sid;
    }

    public void setUseLiveCloudCombineStream(boolean use) {
        mUseLiveCloudCombineStream = use;
    }

    public void notifyFeedback(HashMap<String, Object> values, String role, String channel, String sn, boolean stop, int reason) {
        try {
            // A null map starts an empty object; the fixed keys below overwrite entries of the
            // same name from values.
            JSONObject data = values == null ? new JSONObject() : new JSONObject(values);
            data.put("rtc_role", role).put("rtc_roomsn", channel).put("rtc_rolesn", sn).put("stop", stop).put("reason", reason);
            Stats.notifyEvent("hostin_feedback", mSid, data);
        } catch (Exception e) {
            // Catching every exception keeps a reporting failure from reaching the caller.
            Logger.e(QHLiveCloudConstant.TAG, "notifyFeedback: " + e);
        }
    }

    /**
     * 合流布局：只有 LiveCloud 合流且设置了合流配置时才上报
     */
    public void sendCombineStreamFeedback(QHLiveCloudHostInEngine.QHMixStreamConfig config,
                                          QHLiveCloudHostInEngine.QHMixStreamRegion[] regions,
                                          boolean start, boolean stop, int reason) {
        if (!mUseLiveCloudCombineStream || config == null) {
            return;
        }
        try {
            JSONArray layout = new JSONArray();
            // Null regions give an empty layout array and null entries are skipped, so three
            // regions with one null report two.
            if (regions != null) {
                for (QHLiveCloudHostInEngine.QHMixStreamRegion r : regions) {
                    if (r != null) {
                        layout.put(new JSONObject().put("uid", r.userID).put("sn", r.streamID).put("x", r.x).put("y", r.y)
                                .put("width", r.width).put("height", r.height).put("z", r.zOrder).put("alpha", r.alpha)
                                .put("mode", r.renderMode));
                    }
                }
            }
            // Example: a 720x1280 canvas at 15 fps with two regions yields out_width 720,
            // out_height 1280, fps 15 and a two-element regions array.
            JSONObject data = new JSONObject().put("mix_dst", config.getMixStreamAddr())
                    .put("out_width", config.getCanvasWidth()).put("out_height", config.getCanvasHeight())
                    .put("fps", config.getVideoFps()).put("bitrate", config.getVideoBitrate())
                    .put("regions", layout).put("start", start).put("stop", stop).put("reason", reason);
            Stats.notifyEvent("hostin_mix", mSid, data);
        } catch (Exception e) {
            Logger.e(QHLiveCloudConstant.TAG, "sendCombineStreamFeedback: " + e);
        }
    }
}
