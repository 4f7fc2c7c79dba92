/*
 * Reads the scheduling answer once into final fields; the constructor is package-private, so only
 * code in this package, such as Schedule, builds one from JSON.
 */
package com.qihoo.livecloud.tools;

import org.json.JSONObject;

/**
 * 调度服务器的应答：协议、流 sn、推流地址、运营商(isp) 及其 appID / token
 */
public class ServerAddrs {
    private final int proto;
    private final String sn;
    private final String appKey;
    private final String mainAddr;
    private final String aesKey;
    private final String appID;
    private final String isp;
    private final String token;

    ServerAddrs(JSONObject json) {
        // opt getters do not throw: a missing field becomes 0 for proto and "" for the strings, so
        // a partial answer still yields an object.
        proto = json.optInt("proto");
        sn = json.optString("sn");
        appKey = json.optString("appKey");
        mainAddr = json.optString("mainAddr");
        aesKey = json.optString("aesKey");
        appID = json.optString("appID");
        isp = json.optString("isp");
        token = json.optString("token");
    }

    public int getProto() {
        return proto;
    }

    public String getSn() {
        return sn;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getAppID() {
        return appID;
    }

    public String getIsp() {
        return isp;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // aesKey and token are left out of the text.
        return "ServerAddrs{proto=" + proto + ", sn=" + sn + ", isp=" + isp + ", appID=" + appID
                + ", appKey=" + appKey + ", mainAddr=" + mainAddr + "}";
    }
}
