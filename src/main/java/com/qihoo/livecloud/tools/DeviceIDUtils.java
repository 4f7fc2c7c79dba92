/*
 * Returns a device identifier that is never null or empty: the telephony device id, else
 * ANDROID_ID, else "unknown".
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIDUtils {

    /**
     * 设备标识：IMEI，取不到时用 ANDROID_ID
     */
    public static String getIMEI2(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            // Any failure, such as a missing permission or a null manager, only logs and falls
            // through to ANDROID_ID.
            Logger.w("DeviceIDUtils", "no imei: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }
}
