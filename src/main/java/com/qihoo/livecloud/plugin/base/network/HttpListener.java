/*
 * Typed result callback: a parsed response, or an HttpError on failure.
 */
package com.qihoo.livecloud.plugin.base.network;

public interface HttpListener<T> {

    void onResponse(T response);

    void onFailure(HttpError error);
}
