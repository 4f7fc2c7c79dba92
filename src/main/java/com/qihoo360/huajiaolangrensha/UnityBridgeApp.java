/*
 * Application subclass that, after the parent's startup work, initialises the UnityBridgeSDK
 * singleton with this application.
 */
package com.qihoo360.huajiaolangrensha;

import com.qihoo.UnityBridgeSDK;
import com.qihoo.gamecenter.sdk.matrix.QihooApplication;

public class UnityBridgeApp extends QihooApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        UnityBridgeSDK.getInstance().init(this);
    }

}
