package com.qihoo.livecloud.upload;

import java.util.HashMap;

/**
 * 上传配置：会话信息，随每个上传请求作为参数发送，并用于统计
 */
public class LiveCloudUploadConfig {
    private String sid = "";
    private String uid = "";
    private String cid = "";
    private String net = "";
    private String rid = "";

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public HashMap<String, String> getConfigHash() {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("sid", sid);
        hash.put("uid", uid);
        hash.put("cid", cid);
        hash.put("net", net);
        hash.put("rid", rid);
        return hash;
    }
}
