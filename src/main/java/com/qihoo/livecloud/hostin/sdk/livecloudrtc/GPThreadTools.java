/*
 * Runs a task on the main thread: at once when already there, otherwise later through a
 * main-looper Handler.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.os.Handler;
import android.os.Looper;

public class GPThreadTools {
    /** 在主线程执行：已在主线程时直接执行，否则投递到主线程 */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
