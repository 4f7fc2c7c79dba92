/*
 * Lazy singleton entry point for login calls from Unity, forwarding to one UnityLoginImp. initSDK
 * must run before the first getInstance, because the UnityLoginImp field is built with the
 * instance and reads the context from BasicConfig.
 */
package com.qihoo.unitylogin;

import android.app.Application;

import com.qihoo.unityrtc.BasicConfig;

public class UnityLoginInterface {
    private static UnityLoginInterface instance = null;
    private UnityLoginImp uLogin = new UnityLoginImp();

    public static UnityLoginInterface getInstance()
    {
        if(instance == null)
        {
            instance = new UnityLoginInterface();
        }
        return instance;
    }

    private UnityLoginInterface()
    {

    }

    public static void initSDK(Application application)
    {
        BasicConfig.getInstance().setContext(application);
    }

    public void weChatLogin()
    {
        uLogin.weChatLogin();
    }

    public boolean isInstalledWeChat(){
        return uLogin.isInstalledWeChat();
    }
}
