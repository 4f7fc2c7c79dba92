/*
 * Accepts WebRTC I420 frames through the renderer callback, and its empty renderFrame leaves every
 * frame untouched.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import org.webrtc.VideoRenderer;

public class GPWebrtcExBueatyRendererView implements VideoRenderer.Callbacks {
    @Override
    public void renderFrame(VideoRenderer.I420Frame i420Frame) {

    }
}
