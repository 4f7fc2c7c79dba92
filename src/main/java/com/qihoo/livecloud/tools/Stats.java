/*
 * Sends analytics events and reads cloud-control settings. notifyAppStart must come first: until
 * it sets the server URL, notifyEvent drops every event and cloudControl returns an empty object.
 * An event carries the app info, the session stored by userStart for its sid and optional data,
 * and one background thread posts events in call order. Cloud-control JSON is fetched once,
 * cached, and copied by reflection into the caller's objects by field name.
 */
package com.qihoo.livecloud.tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 打点统计与云控：事件 POST 到统计服务器，云控参数从 &lt;url&gt;cloudcontrol 取得
 */
public class Stats {
    private static final String TAG = "Stats";

    /**
     * volatile because the thread that calls notifyAppStart writes it, while the sender thread and
     * other callers read it.
     */
    private static volatile String sUrl;
    private static final JSONObject sApp = new JSONObject();
    private static final ConcurrentHashMap<String, JSONObject> sSessions = new ConcurrentHashMap<>();
    private static volatile JSONObject sCloudControl;
    /**
     * A single thread keeps events in the order they were submitted and keeps network work off the
     * callers.
     */
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();

    public static void notifyAppStart(String bid, String ver, String os, String mid, String url) {
        sUrl = url;
        try {
            sApp.put("bid", bid).put("ver", ver).put("os", os).put("mid", mid);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        // The event is queued before the cloud-control fetch, so the sender posts app_start first.
        notifyEvent("app_start", null, null);
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                cloudControl();
            }
        });
    }

    public static void userStart(String sid, String uid, String cid, String net, String rid) {
        JSONObject session = new JSONObject();
        try {
            session.put("uid", uid).put("cid", cid).put("net", net).put("rid", rid);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        // A session with a null sid is sent in this event but never stored.
        if (sid != null) sSessions.put(sid, session);
        notifyEvent("user_start", sid, session);
    }

    public static void userStop(String sid) {
        notifyEvent("user_stop", sid, null);
    }

    public static void userDestroy(String sid) {
        notifyEvent("user_destroy", sid, null);
        // The body is built before the session is removed, so user_destroy still carries the
        // session.
        if (sid != null) sSessions.remove(sid);
    }

    public static void pubOpen(String sid) {
        notifyEvent("pub_open", sid, null);
    }

    public static void pubDestroy(String sid) {
        notifyEvent("pub_destroy", sid, null);
    }

    /** 上传打点：阶段 + UploadDataInfo 的各字段 */
    public static void notifyUploadData(String sid, int stage, UploadDataInfo info) {
        JSONObject data = new JSONObject();
        try {
            data.put("stage", stage);
            // Copies every declared field of UploadDataInfo by name, whatever its type, so a field
            // added there also appears in the upload event.
            for (Field f : UploadDataInfo.class.getDeclaredFields()) {
                f.setAccessible(true);
                data.put(f.getName(), f.get(info));
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        notifyEvent("upload_data", sid, data);
    }

    public static void getCloudControlPublisher(CloudControlPublisher publisher) {
        // cloudControl may make a blocking request on the calling thread the first time, or
        // whenever no answer has been cached yet.
        fill(publisher, cloudControl().optJSONObject("publisher"));
    }

    public static void getUploadControlInfo(SDKUploadControl control) {
        fill(control, cloudControl().optJSONObject("upload"));
    }

    /**
     * 发送一个事件：应用信息 + 会话信息 + 事件数据，后台发送
     */
    public static void notifyEvent(String event, String sid, JSONObject data) {
        final String url = sUrl;
        if (url == null) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            // app is copied through its JSON text, so later changes to sApp do not alter an event
            // that is already queued.
            body.put("event", event).put("sid", sid).put("app", new JSONObject(sApp.toString()));
            JSONObject session = sid == null ? null : sSessions.get(sid);
            if (session != null) body.put("session", session);
            if (data != null) body.put("data", data);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                http(url, body.toString());
            }
        });
    }

    private static JSONObject cloudControl() {
        JSONObject cc = sCloudControl;
        if (cc == null && sUrl != null) {
            // The suffix is appended with no separator, so the ending of sUrl decides the path.
            String answer = http(sUrl + "cloudcontrol", null);
            try {
                cc = answer == null ? null : new JSONObject(answer);
            } catch (Exception e) {
                Logger.e(TAG, "cloud control: " + e);
            }
            // A failed fetch stores null, so the next call asks the server again.
            sCloudControl = cc;
        }
        return cc == null ? new JSONObject() : cc;
    }

    /** 云控结果按字段名写入（这些类没有 setter） */
    private static void fill(Object target, JSONObject values) {
        if (values == null) {
            return;
        }
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                Field f = target.getClass().getDeclaredField(key);
                f.setAccessible(true);
                // int fields take getInt and every other field is handed a String; a type mismatch
                // or an unknown key only logs a warning for that key.
                f.set(target, f.getType() == int.class ? values.getInt(key) : values.getString(key));
            } catch (Exception e) {
                Logger.w(TAG, "cloud control field " + key + ": " + e);
            }
        }
    }

    /** one HTTP request (a POST when there is a body); the answer's body, or null */
    static String http(String url, String post) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 5 seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (post != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(post.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, yields null, just as a network
            // error does.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Logger.w(TAG, url + ": " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the early return.
            if (conn != null) conn.disconnect();
        }
    }
}
