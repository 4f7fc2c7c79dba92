/*
 * Carries session strings as a plain bean that callers fill through setters and read back through
 * getters. Every field starts as "", so an unset value reads as an empty string rather than null;
 * the setters accept any value, including null.
 */
package com.qihoo.livecloud.tools;

/**
 * LiveCloud 会话配置：业务、用户、设备、网络与签名，调度和打点都用它
 */
public class LiveCloudConfig {
    private String cid = "";
    private String uid = "";
    /**
     * ver, bid, mid and ts have setters but no getters, and the fields are private, so nothing
     * outside this class reads them.
     */
    private String ver = "";
    private String bid = "";
    private String sid = "";
    private String mid = "";
    private String net = "";
    private String sn = "";
    private String sign = "";
    private String ts = "";

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getNet() {
        return net;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
