// Stand-in for org.webrtc.EglBase of the private WebRTC build that libGPWebrtc ships: the EGL context the
// 360 renderers and encoders share. Nothing is drawn here, so the context is a plain token handed around.
package org.webrtc;

import android.opengl.EGL14;

public class EglBase {

    /** EGL config of a plain RGB 8-8-8 surface for OpenGL ES 2 */
    public static final int[] CONFIG_PLAIN = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};

    /** the shared context renderers and encoders are created with */
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
