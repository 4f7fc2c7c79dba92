/*
 * Static helpers that report whether external storage is mounted and give its absolute root path.
 */
package com.qihoo.livecloud.utils;

import android.os.Environment;

public class DiskUtils {

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdcardDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
