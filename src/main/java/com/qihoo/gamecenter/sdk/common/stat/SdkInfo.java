/*
 * Static helpers for SDK bookkeeping. They give a fixed version string and a channel name picked
 * at class load. They also save and read a pay start time and amount in the pay_start_time
 * preferences, and keep a user-experience flag through PrefUtil.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkInfo {
    /**
     * Static initializers run in textual order, so this default is set first and then overwritten
     * by initChannel in the block below.
     */
    public static String channelName= "360wy";
    private static String sdkVersion = null;
    
    static{
    	initChannel();
    }

    public static String getSdkVersion() {
        if (sdkVersion == null)
            sdkVersion = "1.5.0(518)";
        return sdkVersion;
    }

    public static Map getPayInfo(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("pay_start_time", 0);
        Long payTime = Long.valueOf(prefs.getLong("pay_time", 0L));
        Long payAmount = Long.valueOf(prefs.getLong("pay_amount", 0L));
        HashMap payInfo = new HashMap();
        // A stored time of 0 means nothing was saved, giving an empty map. Otherwise, saved at
        // 1000 s and read at 1060 s gives duration "60", and an amount of 1999 gives "19" by
        // integer division.
        if (payTime.longValue() != 0L) {
            payInfo.put("duration_time", String.valueOf(System.currentTimeMillis() / 1000L - payTime.longValue()));
            payInfo.put("pay_amount", String.valueOf(payAmount.longValue() / 100L));
        }
        return payInfo;
    }

    public static Map buildReasonMap(String reason) {
        HashMap reasonMap = new HashMap();
        reasonMap.put("reason", reason);
        return reasonMap;
    }

    public static void savePayInfo(Context context, Long amount) {
        SharedPreferences prefs = context.getSharedPreferences("pay_start_time", 0);
        // Time is stored in whole seconds since the epoch; each value goes through its own edit
        // and synchronous commit.
        prefs.edit().putLong("pay_time", System.currentTimeMillis() / 1000L).commit();
        prefs.edit().putLong("pay_amount", amount.longValue()).commit();
    }
    public static void setUserExperience(Context context, boolean enabled) {
        PrefUtil.putBoolean(context, "com.qihoo.gamecenter.plugin.common.user_experience", enabled);
    }
    
    public static void initChannel(){
    	// Every branch compares constant strings, so only the second matches and channelName
    	// always becomes "360sp".
    	if("SOCIAL".equalsIgnoreCase("SOCIAL_PAY")){
    		channelName = "360sj";
    	}else if("SOCIAL_PAY".equalsIgnoreCase("SOCIAL_PAY")){
    		channelName = "360sp";
    	}else if("PAY".equalsIgnoreCase("SOCIAL_PAY")){
    		channelName = "360wy";
    	}
    }

    public static void savePayAmount(Context context, Long amount) {
        SharedPreferences prefs = context.getSharedPreferences("pay_start_time", 0);
        // Changes the amount only, leaving the saved pay_time and so the measured duration
        // untouched.
        prefs.edit().putLong("pay_amount", amount.longValue()).commit();
    }
    public static boolean getUserExperience(Context context) {
        // Defaults to true when the flag was never saved.
        return PrefUtil.getBoolean(context, "com.qihoo.gamecenter.plugin.common.user_experience", true);
    }
}
