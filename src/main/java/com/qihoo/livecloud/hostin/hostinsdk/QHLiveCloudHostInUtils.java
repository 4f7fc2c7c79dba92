/*
 * Builds the render View that matches the vendor chosen by scheduling, reading the isp from
 * QHLiveCloudConfig, and also holds a check of the device's OpenGL ES version.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcRendererView;

import io.agora.rtc.video.ViEAndroidGLES20;

public class QHLiveCloudHostInUtils {
    // 根据调度返回的运营商创建用于渲染的View
    public static View CreateRendererView(Activity context) {
        // Returns null for a null activity or an unrecognized isp, but throws when scheduling has
        // not set an isp.
        View view = null;
        if (context == null) {
            return view;
        }

        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }

        // Agora gets a GLES20 view when the device supports it and a SurfaceView otherwise, zego
        // gets a TextureView and 360 gets GPWebRtcRendererView, with the same case rules as the
        // engine.
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            if (ViEAndroidGLES20.IsSupported(context)) {
                view = new ViEAndroidGLES20(context);
            } else {
                view = new SurfaceView(context);
            }
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            view = new TextureView(context);
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            view = new GPWebRtcRendererView(context);
        }
        // Visibility is set explicitly on every created view before it is returned.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private static boolean IsSupportedGLSurface(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0 and a 3.0
        // device reporting 0x30000 also passes.
        if (info.reqGlEsVersion >= 0x20000) { // check support openGLES2.0
            return true;
        }

        return false;
    }
}
