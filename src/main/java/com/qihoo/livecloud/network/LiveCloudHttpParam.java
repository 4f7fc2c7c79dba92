/*
 * Holds per-request settings as package-private fields that classes in this package read directly;
 * each map setter replaces the whole map and does not merge into it.
 */
package com.qihoo.livecloud.network;

import java.util.HashMap;

/**
 * 一个上传请求的参数：超时（毫秒）、URL 参数、请求头
 */
public class LiveCloudHttpParam {
    /**
     * Defaults to 30000 ms when setTimeout is never called.
     */
    int timeout = 30000;
    HashMap<String, String> parameter = new HashMap<String, String>();
    HashMap<String, String> requestProperty = new HashMap<String, String>();

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setParameter(HashMap<String, String> parameter) {
        this.parameter = parameter;
    }

    public void setRequestProperty(HashMap<String, String> requestProperty) {
        this.requestProperty = requestProperty;
    }
}
