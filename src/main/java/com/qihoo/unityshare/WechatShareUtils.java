/*
 * Appends the current millisecond time to the type; a null type yields the time alone.
 */
package com.qihoo.unityshare;

public class WechatShareUtils {

    /**
     * 微信分享的 transaction：类型加当前时间，用来区分每一次请求
     */
    public static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
