/*
 * Acts as the Zego capture device, with frames that come from outside rather than from a camera.
 * The engine hands it a client in allocateAndStart, and QHLiveCloudVideoSourceForZego pushes byte
 * frames or fetches the surface texture through getClient. Camera, preview and view controls are
 * accepted as no-ops that report 0. supportBufferType tells the engine which of the two paths to
 * expect, based on the owning source's transfer mode.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.view.View;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

public class VideoCaptureDevice extends ZegoVideoCaptureDevice{
    public static final String TAG = "QHLiveCloudVideoSourceForZego";
    /**
     * Buffer types are single-bit values 1, 2, 4 and 8; supportBufferType returns only MEM or
     * SURFACE_TEXTURE.
     */
    public static final int PIXEL_BUFFER_TYPE_UNKNOWN = 0;
    public static final int PIXEL_BUFFER_TYPE_MEM = 1;
    public static final int PIXEL_BUFFER_TYPE_CV_PIXEL_BUFFER = 2;
    public static final int PIXEL_BUFFER_TYPE_SURFACE_TEXTURE = 4;
    public static final int PIXEL_BUFFER_TYPE_GL_TEXTURE_2D = 8;

    private Client mClient = null;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    public VideoCaptureDevice(QHLiveCloudVideoSourceForZego videoSource) {
        super();
        mVideoSource = videoSource;
    }

    @Override
    protected void allocateAndStart(Client client) {
        // Until this runs, getClient returns null and the source drops frames.
        mClient = client;
        if (Logger.LOG_ENABLE) {
            Logger.d("QHLiveCloudVideoSourceForZego", "QHLiveCloudVideoSourceForZego, allocateAndStart.....");
        }
    }

    @Override
    protected void stopAndDeAllocate() {
        // Must follow allocateAndStart, since mClient is used without a null check.
        mClient.destroy();
        mClient = null;
    }

    public ZegoVideoCaptureDevice.Client getClient() {
        return mClient;
    }

    @Override
    protected int startCapture() {
        // Nothing is started here; frames arrive only through the source's deliverFrame or the
        // client's surface texture.
        return 0;
    }

    @Override
    protected int stopCapture() {
        return 0;
    }

    @Override
    protected int supportBufferType() {
        // Without a source, surface-texture mode is assumed.
        int bufferType = PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;

        if (mVideoSource != null) {
            int transMode = mVideoSource.getVideoTransMode();
            if (transMode == QHLiveCloudVideoSourceEvent.VideoTransMode.SURFACE_TEXTURE) {
                bufferType = PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
                if (Logger.LOG_ENABLE) {
                    Logger.d("QHLiveCloudVideoSourceForZego", "QHLiveCloudVideoSourceForZego, supportBufferType: " + bufferType);
                }
            } else {
                // Any mode other than SURFACE_TEXTURE, in practice VIDEO_FRAME_DATA, selects
                // memory buffers, matching deliverFrame's byte path.
                bufferType = PIXEL_BUFFER_TYPE_MEM;
                if (Logger.LOG_ENABLE) {
                    Logger.d("QHLiveCloudVideoSourceForZego", "QHLiveCloudVideoSourceForZego, supportBufferType: " + bufferType);
                }
            }
        }

        return bufferType;
    }

    @Override
    protected int setFrameRate(int frameRate) {
        return 0;
    }

    @Override
    protected int setResolution(int width, int height) {
        return 0;
    }

    @Override
    protected int setFrontCam(int frontCam) {
        return 0;
    }

    @Override
    protected int setView(View view) {
        return 0;
    }

    @Override
    protected int setViewMode(int viewMode) {
        return 0;
    }

    @Override
    protected int setViewRotation(int rotation) {
        return 0;
    }

    @Override
    protected int setCaptureRotation(int captureRotation) {
        return 0;
    }

    @Override
    protected int startPreview() {
        // Preview and capture share the same no-op, so both return 0.
        return startCapture();
    }

    @Override
    protected int stopPreview() {
        return stopCapture();
    }

    @Override
    protected int enableTorch(boolean bEnable) {
        return 0;
    }

    @Override
    protected int takeSnapshot() {
        return 0;
    }

    @Override
    protected int setPowerlineFreq(int nPowerlineFreq) {
        return 0;
    }
}
