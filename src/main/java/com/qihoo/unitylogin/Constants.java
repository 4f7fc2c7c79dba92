/*
 * Holds the WeChat app id that UnityLoginImp registers its API client with.
 */
package com.qihoo.unitylogin;

public class Constants {
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
}
