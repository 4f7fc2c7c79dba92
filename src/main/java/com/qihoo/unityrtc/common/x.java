/*
 * Lazily creates one shared TaskController and returns it on every call; also holds a debug flag.
 */
package com.qihoo.unityrtc.common;

public final class x {

    private static TaskController taskController;

    private x() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single TaskControllerImpl.
     */
    public static synchronized TaskController task() {
        if (taskController == null) {
            taskController = new TaskControllerImpl();
        }
        return taskController;
    }

    public static class Ext {
        private static boolean debug;

        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }
    }
}
