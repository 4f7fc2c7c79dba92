/*
 * Reports the id and name of whichever thread calls it, for logging.
 */
package com.qihoo.livecloud.plugin;

public class ThreadUtils {

    public static long getCurThreadId() {
        return Thread.currentThread().getId();
    }

    public static String getCurThreadName() {
        return Thread.currentThread().getName();
    }
}
