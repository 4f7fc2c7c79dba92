/*
 * Forwards to android.util.Log while LOG_ENABLE is true; disable turns logging off for the rest of
 * the process, since no method here turns it back on.
 */
package com.qihoo.livecloud.tools;

import android.util.Log;

public class Logger {

    public static boolean LOG_ENABLE = true;

    public static void disable() {
        LOG_ENABLE = false;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        if (LOG_ENABLE) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) Log.e(tag, String.valueOf(msg));
    }
}
