// Stand-in for the Agora SDK's OpenGL ES 2.0 render view (io.agora.rtc.video.ViEAndroidGLES20): a plain SurfaceView;
// supported where the device declares OpenGL ES 2.0 or later.
package io.agora.rtc.video;

import android.app.ActivityManager;
import android.content.Context;
import android.view.SurfaceView;

public class ViEAndroidGLES20 extends SurfaceView {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    public static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
