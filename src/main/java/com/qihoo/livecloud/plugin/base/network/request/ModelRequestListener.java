/*
 * Receives a parsed model, or an error together with the HTTP status code and a message.
 */
package com.qihoo.livecloud.plugin.base.network.request;

import com.qihoo.livecloud.plugin.base.network.HttpError;

public interface ModelRequestListener<T> {

    void onResponse(T response);

    void onFailure(HttpError error, int statusCode, String errorMessage);
}
