/*
 * Assertion helpers: a false condition throws a RuntimeException carrying process id, thread id
 * and thread name, but only when AppConfig.DEBUG is set; otherwise it is ignored.
 */
package com.qihoo.livecloud.plugin;

public class SafeCheck {
    public static void safeCheck(boolean value) {
        if (!value) {
            if (AppConfig.DEBUG) {
                throw new RuntimeException("assert " + getThreadInfo());
            }
        }
    }

    /**
     * Same check, with the log text appended after the thread info.
     */
    public static void safeCheck(boolean value, String log) {
        if (!value) {
            if (AppConfig.DEBUG) {
                throw new RuntimeException("assert " + getThreadInfo() + " " + log);
            }
        }
    }

    private static String getThreadInfo() {
        return "pid:" + android.os.Process.myPid() + ",tid:" + ThreadUtils.getCurThreadId()
                + ",tName:" + ThreadUtils.getCurThreadName();
    }
}
