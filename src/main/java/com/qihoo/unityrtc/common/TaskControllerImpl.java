package com.qihoo.unityrtc.common;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.unityrtc.common.task.AbsTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logger.XLog;

/**
 * 主线程任务走 Handler，后台任务走线程池
 */
class TaskControllerImpl implements TaskController {

    /**
     * Bound to the main looper, so every posted task runs on the UI thread, whichever thread posts
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unbounded cached pool: concurrent background tasks may each get a thread, and idle threads
     * are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * True only on the main thread; a worker thread without a looper gets null, so false.
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void autoPost(Runnable task) {
        // Already on the main thread: runs now, synchronously, instead of queueing behind pending
        // messages.
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    @Override
    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    @Override
    public void run(Runnable task) {
        // Opposite of autoPost: only a main-thread caller is moved to the pool; any other caller
        // runs the task inline and blocks until it ends.
        if (isMainThread()) {
            executor.execute(task);
        } else {
            task.run();
        }
    }

    @Override
    public void removeCallbacks(Runnable task) {
        // Removes only pending posts of this same Runnable instance; a task already running is not
        // stopped.
        mainHandler.removeCallbacks(task);
    }

    @Override
    public <T> AbsTask<T> start(AbsTask<T> task) {
        execute(task);
        return task;
    }

    /**
     * Throwables from doBackground are logged and swallowed so a failing task does not kill a pool
     * thread; the caller gets neither result nor error.
     */
    private void execute(final AbsTask<?> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doBackground();
                } catch (Throwable e) {
                    XLog.error("TaskController", e);
                }
            }
        });
    }

    @Override
    public <T extends AbsTask<?>> Callback.Cancelable startTasks(Callback.GroupCallback<T> groupCallback, T... tasks) {
        // All tasks start at once, with no order between them.
        for (T task : tasks) {
            execute(task);
        }
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                for (T task : tasks) {
                    task.cancel();
                }
            }

            @Override
            public boolean isCancelled() {
                // Reports only the first task's state; an empty group always reads as not
                // cancelled.
                return tasks.length > 0 && tasks[0].isCancelled();
            }
        };
    }

    @Override
    public <T> T startSync(AbsTask<T> task) throws Throwable {
        // Runs on the calling thread and lets the task's exception reach the caller, unlike start.
        return task.doBackground();
    }
}
