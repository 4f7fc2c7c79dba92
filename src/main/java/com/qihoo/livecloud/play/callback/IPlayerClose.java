package com.qihoo.livecloud.play.callback;

/**
 * Implemented by callers that need to know when the player closes.
 */
public interface IPlayerClose {
    /**
     * 当播放器关闭时，返回通知
     *
     * @param reason  关闭播放器的原因
     * @param what    状态码
     */
    void onClose(int reason, int what);
}
