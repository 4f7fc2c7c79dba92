/*
 * Holds the results of stream scheduling (app id, isp, token, stream sn, main server address and
 * AES key) together with the LiveCloudConfig that requested them, in one lazily created instance
 * for the whole process. The success path of QHLiveCloudHostInPrepare.prepare fills every field,
 * and QHLiveCloudEngine and QHLiveCloudHostInUtils read the isp and app id to pick a vendor, so
 * those getters return null until a scheduling run has succeeded.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * 配置类, 请使用单例
 */
public class QHLiveCloudConfig {

    private String mAppId;              // App id
    private String mIsp;                // 网络调度返回运营商
    private String mToken;              // Token
    private String sn;                  // 流id
    private String mainAddr;            // 服务调度返回服务器地址
    private String mAesKey;             // aesKey
    /**
     * Set by the scheduling success callback to the config whose sid and sign were used for that
     * request.
     */
    private LiveCloudConfig mLiveCloudConfig;


    /**
     * The holder class is initialized only when getInstance first reads it, and JVM class
     * initialization runs once, so the instance is built lazily and only once.
     */
    private static class QHLiveCloudConfigHold {
        private static QHLiveCloudConfig instance = new QHLiveCloudConfig();
    }

    public static QHLiveCloudConfig getInstance() {
        return QHLiveCloudConfigHold.instance;

    }

    /**
     * Private so that getInstance is the only way to reach the shared state.
     */
    private QHLiveCloudConfig() {

    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getAppid() {
        return mAppId;
    }

    public void setIsp(String isp) {
        this.mIsp = isp;
    }

    public String getIsp() {
        return mIsp;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setAesKey(String aesKey) {
        this.mAesKey = aesKey;
    }

    public String getAesKey() {
        return mAesKey;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public String getSN() {
        return sn;
    }

    public void setMainAddr(String addr) {
        this.mainAddr = addr;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public void setLiveCloudConfig(LiveCloudConfig config) {
        this.mLiveCloudConfig = config;
    }

    public LiveCloudConfig getLiveCloudConfig() {
        return mLiveCloudConfig;
    }
}
