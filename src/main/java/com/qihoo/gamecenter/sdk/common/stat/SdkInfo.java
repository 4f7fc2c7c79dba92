package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkInfo {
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

    public static Map getPayInfo(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("pay_start_time", 0);
        Long localLong1 = Long.valueOf(localSharedPreferences.getLong("pay_time", 0L));
        Long localLong2 = Long.valueOf(localSharedPreferences.getLong("pay_amount", 0L));
        HashMap localHashMap = new HashMap();
        if (localLong1.longValue() != 0L) {
            localHashMap.put("duration_time", String.valueOf(System.currentTimeMillis() / 1000L - localLong1.longValue()));
            localHashMap.put("pay_amount", String.valueOf(localLong2.longValue() / 100L));
        }
        return localHashMap;
    }

    public static Map buildReasonMap(String paramString) {
        HashMap localHashMap = new HashMap();
        localHashMap.put("reason", paramString);
        return localHashMap;
    }

    public static void savePayInfo(Context paramContext, Long paramLong) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("pay_start_time", 0);
        localSharedPreferences.edit().putLong("pay_time", System.currentTimeMillis() / 1000L).commit();
        localSharedPreferences.edit().putLong("pay_amount", paramLong.longValue()).commit();
    }
    public static void setUserExperience(Context paramContext, boolean paramBoolean) {
        PrefUtil.putBoolean(paramContext, "com.qihoo.gamecenter.plugin.common.user_experience", paramBoolean);
    }
    
    public static void initChannel(){
    	if("SOCIAL".equalsIgnoreCase("SOCIAL_PAY")){
    		channelName = "360sj";
    	}else if("SOCIAL_PAY".equalsIgnoreCase("SOCIAL_PAY")){
    		channelName = "360sp";
    	}else if("PAY".equalsIgnoreCase("SOCIAL_PAY")){
    		channelName = "360wy";
    	}
    }

    public static void savePayAmount(Context paramContext, Long paramLong) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("pay_start_time", 0);
        localSharedPreferences.edit().putLong("pay_amount", paramLong.longValue()).commit();
    }
    public static boolean getUserExperience(Context paramContext) {
        return PrefUtil.getBoolean(paramContext, "com.qihoo.gamecenter.plugin.common.user_experience", true);
    }
}
