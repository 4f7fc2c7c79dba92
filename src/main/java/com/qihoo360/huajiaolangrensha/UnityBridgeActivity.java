/*
 * Unity activity that, after the WeChat parent setup runs, registers itself and its Unity player
 * with the shared BasicConfig singleton.
 */
package com.qihoo360.huajiaolangrensha;

import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.qihoo.livecloudrefactor.hostin.livingcamera.HostInRecorderController;
import com.qihoo.unityrtc.BasicConfig;
import com.qihoo360.wechatplugin.UnityWechatActivity;

public class UnityBridgeActivity extends UnityWechatActivity {


    private GLSurfaceView glView;
    private HostInRecorderController mRecorderController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent setup runs first, including reading the WeChat app id and storing the
        // application context.
        super.onCreate(savedInstanceState);
        BasicConfig.getInstance().setCurActivity(this);
        BasicConfig.getInstance().setUnityPlayer(mUnityPlayer);
    }
}
