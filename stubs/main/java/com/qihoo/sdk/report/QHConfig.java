// Stand-in for the 360 stat SDK's settings (com.qihoo.sdk.report.QHConfig): each setting is recorded and logged
// with the agent's calls (QHStatAgent.calls).
package com.qihoo.sdk.report;

import android.content.Context;

public class QHConfig {

    public static void setAppkey(Context context, String appkey) {
        QHStatAgent.record("QHConfig.setAppkey " + appkey);
    }

    public static void setDebugMode(Context context, boolean debug) {
        QHStatAgent.record("QHConfig.setDebugMode " + debug);
    }

    public static void setVersionName(String versionName) {
        QHStatAgent.record("QHConfig.setVersionName " + versionName);
    }
}
