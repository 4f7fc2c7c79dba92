/*
 * Logs to logcat and reports the device's active network through ConnectivityManager. Both network
 * queries share one lookup, which yields null when the service or an active network is missing.
 */
package com.qihoo.sdk.report.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class DeviceInfo
{
    public static void logDebug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t)
    {
        Log.e(tag, msg, t);
    }

    /**
     * 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1
     */
    public static int getNetworkType(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is folded into the no-network case, so neither caller has to handle it.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
