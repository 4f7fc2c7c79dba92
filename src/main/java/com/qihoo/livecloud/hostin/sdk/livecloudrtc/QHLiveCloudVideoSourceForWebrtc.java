/*
 * Adapts the video-source event interface onto a QHLiveCloudUse360 engine, forwarding trans mode,
 * raw frames and SurfaceTexture requests. attach and detach do nothing.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

public class QHLiveCloudVideoSourceForWebrtc implements QHLiveCloudVideoSourceEvent {

    private QHLiveCloudUse360 engine;

    public QHLiveCloudVideoSourceForWebrtc(QHLiveCloudUse360 engine){
        this.engine = engine;
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void setVideoTransMode(int mode) {
        engine.setTransMode(mode);
    }

    @Override
    public void deliverFrame(byte[] data, int width, int height, int cropLeft, int cropTop, int cropRight, int cropBottom, int rotation, long ts, int format) {
        engine.onFrameData(data,ts,width,height);
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int previewWidth, int previewHeight) {
        return engine.getExSurfaceTexture(previewWidth,previewHeight);
    }

}
