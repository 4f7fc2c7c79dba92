/*
 * Handle for cancelling an HTTP request and checking whether it was cancelled.
 */
package com.qihoo.livecloud.plugin.base.network;

public interface IHttpTask {
    void cancel();

    boolean isCanceled();
}
