/*
 * Static forwarders. Each method passes its Runnable, and any delay, unchanged to the method of
 * the same name on the object that x.task() returns, so callers need no instance.
 */
package com.qihoo.unityrtc.common;

public class LibTaskController {

    public static void autoPost(Runnable task) {
        x.task().autoPost(task);
    }

    public static void post(Runnable task) {
        x.task().post(task);
    }
    public static void postDelayed(Runnable task, long delayMillis) {
        x.task().postDelayed(task,delayMillis);
    }
    public static void run(Runnable task) {
        x.task().run(task);
    }
    public static void removeCallbacks(Runnable task) {
        x.task().removeCallbacks(task);
    }

}
