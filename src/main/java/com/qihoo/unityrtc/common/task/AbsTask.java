/*
 * Base for cancellable background tasks: subclasses compute a result in doBackground, and cancel
 * only sets a volatile flag that they must poll.
 */
package com.qihoo.unityrtc.common.task;

import com.qihoo.unityrtc.common.Callback;

public abstract class AbsTask<ResultType> implements Callback.Cancelable {

    private volatile boolean cancelled;

    public abstract ResultType doBackground() throws Throwable;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
