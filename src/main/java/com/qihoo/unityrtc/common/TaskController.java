/*
 * Declares the ways to schedule Runnables (posted, delayed, run or removed) and to start AbsTask
 * work: one task alone, several as a cancelable group with a group callback, or one synchronously,
 * returning its result or throwing.
 */
package com.qihoo.unityrtc.common;

import com.qihoo.unityrtc.common.task.AbsTask;

public interface TaskController {
    void autoPost(Runnable task);

    void post(Runnable task);

    void postDelayed(Runnable task, long delayMillis);

    void run(Runnable task);

    void removeCallbacks(Runnable task);

    <T> AbsTask<T> start(AbsTask<T> task);

    <T extends AbsTask<?>> Callback.Cancelable startTasks(Callback.GroupCallback<T> groupCallback, T... tasks);

    public <T> T startSync(AbsTask<T> task) throws Throwable;
}
