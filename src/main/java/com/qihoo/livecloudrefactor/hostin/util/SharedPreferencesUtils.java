/*
 * Stores small values in Android SharedPreferences, split across three preference files: "resapwn"
 * holds a string and a length, "snSave" holds one string, and "comm_data" holds strings and
 * booleans under any key. The first five methods take the caller's Context and open the file
 * through its application context. The keyed methods get their Context from the BasicConfig
 * singleton instead, so that Context must be set before they are called. Each write uses commit(),
 * which stores the value synchronously on the calling thread.
 */
package com.qihoo.livecloudrefactor.hostin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.unityrtc.BasicConfig;

public class SharedPreferencesUtils {

    public static final String COMMON_PREF_NAME = "comm_data";

    /**
     * Both values go into one editor and one commit, so data and len are stored together; getData
     * and getLen read them back separately.
     */
    public static void setResapwn(Context mContext, String vsDataString, int len)
    {
        SharedPreferences   mSharedPreferences = mContext.getApplicationContext().getSharedPreferences("resapwn", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("data", vsDataString);
        edit.putInt("len", len);
        // commit() blocks until the write finishes and returns a success flag, which is ignored
        // here.
        edit.commit();
    }

    public static void setSn(Context mContext, String vsSn)
    {
        SharedPreferences   mSharedPreferences = mContext.getApplicationContext().getSharedPreferences("snSave", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("sn", vsSn);
        edit.commit();
    }

    public static String getSn(Context mContext)
    {
        SharedPreferences   mSharedPreferences = mContext.getApplicationContext().getSharedPreferences("snSave", Context.MODE_PRIVATE);
        // Returns null until setSn has stored a value.
        return mSharedPreferences.getString("sn", null);
    }

    public static String getData(Context mContext)
    {
        SharedPreferences   mSharedPreferences = mContext.getApplicationContext().getSharedPreferences("resapwn", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("data", null);
    }

    public static int getLen(Context mContext)
    {
        SharedPreferences   mSharedPreferences = mContext.getApplicationContext().getSharedPreferences("resapwn", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored; getData returns null in the same case.
        return mSharedPreferences.getInt("len", 0);
    }

    //use for set
    public static void putString(String key, String value) {
        // All keyed methods share the file named by COMMON_PREF_NAME, so the same key in putString
        // and putBoolean refers to one entry.
        SharedPreferences sp = BasicConfig.getInstance().getContext().getSharedPreferences(SharedPreferencesUtils.COMMON_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }


    //use for set
    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = BasicConfig.getInstance().getContext().getSharedPreferences(SharedPreferencesUtils.COMMON_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    //use for get
    public static String getString(String key) {
        SharedPreferences sp = BasicConfig.getInstance().getContext().getSharedPreferences(SharedPreferencesUtils.COMMON_PREF_NAME, Context.MODE_PRIVATE);
        // An absent key gives an empty string here, not null as in getSn and getData.
        return sp.getString(key, "");
    }

    //use for get
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = BasicConfig.getInstance().getContext().getSharedPreferences(SharedPreferencesUtils.COMMON_PREF_NAME, Context.MODE_PRIVATE);
        // The caller's defaultValue is returned when the key has never been written.
        return sp.getBoolean(key, defaultValue);
    }

}
