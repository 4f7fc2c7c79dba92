/*
 * Draws WebRTC I420 frames onto an Android Surface through an EglRenderer that shares a
 * caller-supplied EGL context. Each frame is checked against the last size seen. On a change the
 * renderer is told the new surface size and any listener gets the resolution and rotation. A
 * first-frame event fires once, after the frame is handed to the renderer.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.view.Surface;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class GPWebrtcExRendererView implements VideoRenderer.Callbacks,GPReleaseAble {
    private RendererCommon.RendererEvents rendererEvents;
    private final EglRenderer eglRenderer;
    private int sw;
    private int sh;
    private boolean first;

    public GPWebrtcExRendererView(Surface surface, EglBase.Context sharedContext){
        eglRenderer = new EglRenderer(surface.toString());
        eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, new GlRectDrawer(), false);
        eglRenderer.createEglSurface(surface);
        first = true;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {

        // sw and sh start at 0, so the first frame with a nonzero size always takes this branch,
        // e.g. 640x480 sets both fields and resizes the surface.
        if( sw != frame.width || sh != frame.height ){
            sw = frame.width;
            sh = frame.height;
            eglRenderer.surfaceSizeChanged(sw,sh);
            if( rendererEvents != null ){
                rendererEvents.onFrameResolutionChanged(sw,sh,frame.rotationDegree);
            }
        }
        eglRenderer.renderFrame(frame);
        // If no listener is set when the first frame arrives, first stays true and the event fires
        // on the first frame rendered after one is set.
        if( rendererEvents != null && first ){
            rendererEvents.onFirstFrameRendered();
            first = false;
        }
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    @Override
    public void release() {
        // The EGL surface is released before the renderer that owns it.
        eglRenderer.releaseEglSurface();
        eglRenderer.release();
    }
}
