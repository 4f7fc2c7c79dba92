/*
 * Callback contract for WeChat share outcomes, plus a URL the app was opened with; each passes one
 * message string.
 */
package com.qihoo.unityshare;

public interface UnityShareCallback {

    /**
     * 微信分享回调
     */
    void weChatShareSuccess(String msg);


    /**
     * 微信分享取消
     */
    void weChatShareCancel(String msg);


    /**
     * 微信分享失败
     */
    void weChatShareFail(String msg);

    /**
     * wechatShareOpen Url param
     */
    void weChatShareOpenUrl(String msg);
}
