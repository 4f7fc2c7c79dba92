/*
 * Adapts the SDK's video-source contract to an Agora AgoraVideoSource by forwarding attach, detach
 * and deliverFrame to a single source created in the constructor.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

import io.agora.extvideo.AgoraVideoSource;

public class QHLiveCloudVideoSourceForAgora implements QHLiveCloudVideoSourceEvent {
    long lastTime = System.currentTimeMillis();
    int frameNum = 0;
    long firstTime = System.currentTimeMillis();
    /**
     * Created once in the constructor and never reassigned, so attach, detach and deliverFrame all
     * reach the same source.
     */
    private AgoraVideoSource mVideoSource = null;

    public QHLiveCloudVideoSourceForAgora(){
        mVideoSource = new AgoraVideoSource();
    }

    @Override
    public void setVideoTransMode(int transType) {
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        return null;
    }

    @Override
    public void attach() {
        mVideoSource.Attach();
    }

    @Override
    public void detach() {
        mVideoSource.Detach();
    }

    @Override
    public void deliverFrame(byte[] data, int width, int height, int left, int top, int right, int bottom, int rotation, long ts, int format) {
        // The crop rectangle, rotation, timestamp and format pass through unchanged, and no
        // argument is checked at this layer.
        mVideoSource.DeliverFrame(data, width, height, left, top, right, bottom, rotation, ts, format);
    }
}
