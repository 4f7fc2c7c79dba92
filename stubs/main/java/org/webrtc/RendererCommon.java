// Stand-in for org.webrtc.RendererCommon of the private WebRTC build: the events a renderer reports.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
