// Stand-in for the 360 stat SDK's agent (com.qihoo.sdk.report.QHStatAgent): there is no stat server here, so it
// records each call in `calls` (events as "onEvent <id> {params sorted}") and logs it (Log.d and standard output).
package com.qihoo.sdk.report;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class QHStatAgent {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String call) {
        calls.add(call);
        Log.d("QHStatAgent", call);
        System.out.println("QHStatAgent " + call);
    }

    public static void registerActivity(Application app) {
        record("registerActivity " + app.getPackageName());
    }

    public static void setChannel(Context context, String channel) {
        record("setChannel " + channel);
    }

    public static void setLoggingEnabled(boolean enabled) {
        record("setLoggingEnabled " + enabled);
    }

    public static void onError(Context context) {
        record("onError");
    }

    public static void init(Context context) {
        record("init");
    }

    public static void setUserId(Context context, String userId) {
        record("setUserId " + userId);
    }

    public static void onEvent(Context context, String eventId, Map params) {
        record("onEvent " + eventId + " " + new TreeMap<Object, Object>(params));
    }
}
