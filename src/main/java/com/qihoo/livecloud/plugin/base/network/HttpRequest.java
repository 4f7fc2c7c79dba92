package com.qihoo.livecloud.plugin.base.network;

import okhttp3.Response;

/**
 * 一个请求的应答: HttpTask 在 OkHttp 的线程上交给它
 */
public abstract class HttpRequest {

    public abstract void onResponse(Response response);

    public abstract void onFailure(HttpError error);
}
