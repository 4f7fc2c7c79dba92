/*
 * Each scheduleDoscheduling call builds the query, starts its own thread and returns 0 at once.
 * That thread fetches the answer through Stats.http, parses it into ServerAddrs, caches it under
 * sid and then calls back. getServerAddrs reads that cache and scheduleDestroy removes the entry;
 * the map is concurrent because the schedule threads write it while callers read it.
 */
package com.qihoo.livecloud.tools;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流调度：向调度服务器要流 sn、运营商与推流地址，在后台线程回调 ScheduleCallBack。
 * 请求 GET &lt;url&gt;?sid=&amp;tag=&amp;proto=&amp;ssn=&amp;pksn=&amp;sign=&amp;userData=（没有值的参数不带），
 * 应答为 ServerAddrs 各字段的 JSON；调度结果按 sid 保存，直到 scheduleDestroy。
 */
public class Schedule {
    private static final String TAG = "Schedule";
    private static final int EVENT_SUCCESS = 4;
    private static final int EVENT_FAILED = 5;

    /**
     * Holds the latest successful answer per sid; a failed scheduling leaves any earlier entry in
     * place.
     */
    private static final ConcurrentHashMap<String, ServerAddrs> sServerAddrs = new ConcurrentHashMap<>();

    /**
     * 发起调度，立即返回 0；结果在后台线程回调（4 成功，5 服务器拒绝或连不上）。
     * 调用方传的两个标志和次数（0, 0, 1）不在这个协议里。
     */
    public static int scheduleDoscheduling(final String sid, String url, int flag1, int flag2, String tag, String userData,
                                           int count, int proto, String ssn, String pkSn, String sign,
                                           final ScheduleCallBack callBack) {
        StringBuilder query = new StringBuilder();
        String[] params = {"sid", sid, "tag", tag, "proto", String.valueOf(proto), "ssn", ssn, "pksn", pkSn,
                "sign", sign, "userData", userData};
        for (int i = 0; i < params.length; i += 2) {
            // Null values drop the whole pair: with sid "s1", tag null, proto 1 and the rest null,
            // the query is "sid=s1&proto=1".
            if (params[i + 1] != null) {
                query.append(query.length() == 0 ? "" : "&").append(params[i]).append('=').append(encode(params[i + 1]));
            }
        }
        // A url that already has a query gets the pairs appended after "&".
        final String request = url + (url.contains("?") ? "&" : "?") + query;
        if (Logger.LOG_ENABLE) Logger.d(TAG, "schedule " + request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerAddrs addrs = null;
                String answer = Stats.http(request, null);
                try {
                    addrs = answer == null ? null : new ServerAddrs(new JSONObject(answer));
                } catch (Exception e) {
                    Logger.e(TAG, "schedule answer: " + e);
                }
                // A null sid still gets a callback but is never cached.
                if (addrs != null && sid != null) {
                    sServerAddrs.put(sid, addrs);
                }
                if (callBack != null) {
                    callBack.scheduleState(addrs != null ? EVENT_SUCCESS : EVENT_FAILED, sid, addrs);
                }
            }
        }, "schedule").start();
        return 0;
    }

    /** the last schedule result of this session, or null */
    public static ServerAddrs getServerAddrs(String sid) {
        return sid == null ? null : sServerAddrs.get(sid);
    }

    public static void scheduleDestroy(String sid) {
        if (sid != null) {
            sServerAddrs.remove(sid);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
