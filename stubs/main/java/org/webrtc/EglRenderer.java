// Stand-in for org.webrtc.EglRenderer of the private WebRTC build: draws frames onto a Surface with EGL. Nothing is
// drawn here: a frame it is given is handed back at once.
package org.webrtc;

import android.view.Surface;

public class EglRenderer {

    public EglRenderer(String name) {
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, GlRectDrawer drawer, boolean isPub) {
    }

    public void createEglSurface(Surface surface) {
    }

    public void surfaceSizeChanged(int width, int height) {
    }

    public void renderFrame(VideoRenderer.I420Frame frame) {
        VideoRenderer.renderFrameDone(frame);
    }

    public void releaseEglSurface() {
    }

    public void release() {
    }
}
