/*
 * Loads a native library by name and returns true on success. When the library cannot be linked,
 * it logs a warning and returns false.
 */
package com.qihoo.livecloud.tools;

public class SDKUtils {

    /**
     * 加载 so；没有这个库时只记日志（调用方在静态初始化里，不能抛出）
     */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger.w("SDKUtils", "loadLibrary " + name + ": " + e);
            return false;
        }
    }
}
