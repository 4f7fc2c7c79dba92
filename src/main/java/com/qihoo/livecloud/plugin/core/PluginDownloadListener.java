/*
 * Callback that a download polls for cancellation and feeds percent progress.
 */
package com.qihoo.livecloud.plugin.core;

public interface PluginDownloadListener {

    /* *
     * 是否取消下载
     * */
    boolean isCancelled();

    /*
     * @param percent 当前下载的百分比。
     * */
    void onProgress(int percent);

}
