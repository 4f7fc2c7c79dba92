// Stand-in for org.webrtc.SurfaceViewRenderer of the private WebRTC build: a SurfaceView that shows the frames it
// is given. Nothing is drawn here; it reports the renderer events (first frame, resolution) as the view would.
// The subclass registers the SurfaceHolder callbacks itself (GPWebRtcRendererView), so this class doesn't.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoRenderer.Callbacks {

    private EglBase.Context sharedContext;
    private volatile RendererCommon.RendererEvents rendererEvents;
    private int frameWidth;
    private int frameHeight;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, boolean isPub) {
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    public EglBase.Context getSharedContext() {
        return sharedContext;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (frame.width != frameWidth || frame.height != frameHeight) {
            frameWidth = frame.width;
            frameHeight = frame.height;
            if (events != null) {
                events.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
            }
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
        VideoRenderer.renderFrameDone(frame);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
