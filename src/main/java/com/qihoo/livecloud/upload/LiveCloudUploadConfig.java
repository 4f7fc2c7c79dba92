/*
 * Extends the session config with a resource id, and getConfigHash flattens the fields an upload
 * sends into a new map on each call.
 */
package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.tools.LiveCloudConfig;

import java.util.HashMap;

/**
 * 上传配置：LiveCloud 会话信息加资源 id，随每个上传请求作为参数发送，并用于统计
 */
public class LiveCloudUploadConfig extends LiveCloudConfig {
    private String rid = "";

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public HashMap<String, String> getConfigHash() {
        // Holds five keys, sid, uid, cid, net and rid; any value never set is "".
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("sid", getSid());
        hash.put("uid", getUid());
        hash.put("cid", getCid());
        hash.put("net", getNet());
        hash.put("rid", rid);
        return hash;
    }
}
