/*
 * Acts as the OkHttp callback for one Call, passing the raw Response, or an HttpError built from
 * the IOException, to the attached HttpRequest. Nothing is passed on when no request is set.
 */
package com.qihoo.livecloud.plugin.base.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpTask implements Callback, IHttpTask {

    protected HttpRequest mRequest;

    protected Call mCall;

    /**
     * Accepts only the first non-null call and returns false for every later one, so each task is
     * single-use. OkHttp runs the callbacks on its own threads.
     */
    public boolean enqueue(Call call) {
        boolean enqueued = false;
        if (call != null && mCall == null) {
            enqueued = true;
            mCall = call;
            mCall.enqueue(this);
        }
        return enqueued;
    }

    public void setRequest(HttpRequest request) {
        mRequest = request;
    }

    public HttpRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (mRequest != null) {
            mRequest.onFailure(new HttpError(e));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (mRequest != null) {
            mRequest.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        // Skipped before enqueue and once the call is already cancelled, so repeated calls are
        // harmless.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return mCall != null && mCall.isCanceled();
    }
}
