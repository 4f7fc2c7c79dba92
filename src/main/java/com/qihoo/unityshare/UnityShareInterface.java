/*
 * Lazily created singleton that checks WeChat share arguments and hands them to one UnityLoginImp,
 * which it also asks whether WeChat is installed.
 */
package com.qihoo.unityshare;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.unitylogin.UnityLoginImp;

public class UnityShareInterface {
    private UnityLoginImp uLogin;
    //单例模式
    private static UnityShareInterface instance = null;

    /**
     * 获取单例实例
     */
    public static UnityShareInterface getInstance(){
        if (null == instance){
            instance = new UnityShareInterface();
        }
        return instance;
    }

    /**
     * 单例保护
     */
    private UnityShareInterface(){
        uLogin = new UnityLoginImp();
    }

    /**
     * 微信分享
     */
    public boolean weChatShare(String url,String title,String desc,int scene,byte[] image,int imgLength) {
        Log.e("Kevin","===weChatShare url="+url+" title="+title+" desc="+desc+" scene="+scene+" imglength="+imgLength);
        // TextUtils.isEmpty treats null and "" alike, so a missing url, title or description
        // returns false without calling through; image and imgLength are not checked.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
            return false;
        }
        uLogin.weChatShare(url,title,desc,scene,image,imgLength);
        // True means the arguments passed the check and were handed off, not that the share
        // succeeded.
        return true;
    }


    /**
     * 判断微信是否安装
     */
    public boolean isInstalledWeChat() {
        Log.d("Kevin","isInstalledWeChat");
        return uLogin.isInstalledWeChat();
    }
}
