/*
 * Copies each WebRTC frame into a buffer owned by an external render callback, tagged with this
 * renderer's uid. Per frame it asks the callback for a buffer slot, converts the frame into it as
 * RGBA and queues the slot back. A negative slot index drops the frame, and the first-frame event
 * fires only after a frame has actually been queued. Resolution changes are reported to the
 * optional listener. The frame is handed back to WebRTC in every case.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;

import java.nio.ByteBuffer;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class GPWebrtcOutSideExRenderer implements VideoRenderer.Callbacks,GPReleaseAble {
    private RendererCommon.RendererEvents rendererEvents;
    private int sw;
    private int sh;
    private boolean first;
    private QHExternalRenderCallback callback;
    private String uid;

    public GPWebrtcOutSideExRenderer(String uid, QHExternalRenderCallback callback){
        this.uid = uid;
        this.callback = callback;
        first = true;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {

        if( sw != frame.width || sh != frame.height ){
            sw = frame.width;
            sh = frame.height;
            if( rendererEvents != null ){
                rendererEvents.onFrameResolutionChanged(sw,sh,frame.rotationDegree);
            }
        }
        // Frame width is passed both as width and as the row stride argument, e.g. 640x480 is
        // requested as (640, 480, 640).
        int index = this.callback.dequeueInputBuffer(frame.width, frame.height, frame.width);
        if( index >= 0 ){
            ByteBuffer bb = this.callback.getInputBuffer(index);
            VideoRenderer.convertToArgb(frame,bb,QHLiveCloudConstant.VideoFormat.RGBA);
            this.callback.queueInputBuffer(index, this.uid,frame.width, frame.height, frame.width);
            if( rendererEvents != null && first ){
                rendererEvents.onFirstFrameRendered();
                first = false;
            }
        }
        // Runs whether or not a buffer was available, so skipped frames are still returned.
        VideoRenderer.renderFrameDone(frame);
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    @Override
    public void release() {
        this.rendererEvents = null;
    }
}
