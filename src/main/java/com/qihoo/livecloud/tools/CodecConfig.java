/*
 * Answers device-capability questions through one eagerly created instance: beauty and sticker
 * effects need OpenGL ES 3.0 or later, and RTC hardware encoding needs HwInfo to find a colour
 * format.
 */
package com.qihoo.livecloud.tools;

import android.app.ActivityManager;
import android.content.Context;

import com.qihoo.livecloud.recorder.HwInfo;
import com.qihoo.unityrtc.BasicConfig;

/**
 * 设备能力：美颜和贴纸用 OpenGL ES 3.0，硬编码看 HwInfo 能否找到编码器颜色格式
 */
public class CodecConfig {
    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x30000 is 3.0.
     */
    private static final int GLES_30 = 0x30000;
    private static final CodecConfig instance = new CodecConfig();

    public static CodecConfig getInstance() {
        return instance;
    }

    private boolean supportGles30() {
        Context context = BasicConfig.getInstance().getContext();
        if (context == null) {
            // Without a context, the effects are reported as unsupported.
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= GLES_30;
    }

    public boolean enableBeauty() {
        return supportGles30();
    }

    public boolean enableFaceu() {
        return supportGles30();
    }

    public boolean supportRtcHardwareEncode() {
        return HwInfo.chooseColorFormat() != -1;
    }
}
