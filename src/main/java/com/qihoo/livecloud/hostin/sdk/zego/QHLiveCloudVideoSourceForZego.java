/*
 * Adapts frames from the live-cloud video source to the Zego engine's external capture API. The
 * engine calls create to get the single VideoCaptureDevice, which holds the Zego client once
 * capture starts. deliverFrame and getSurfaceTexture both reach that client through mDevice, so
 * frames pushed before the device exists and its client is set are dropped, and the texture lookup
 * returns null. The transfer mode chosen here is read back by the device to tell the engine which
 * buffer type to expect.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

public class QHLiveCloudVideoSourceForZego extends ZegoVideoCaptureFactory implements QHLiveCloudVideoSourceEvent {

    /**
     * Public, null until create runs, and null again after destroy is called with this same
     * device.
     */
    public VideoCaptureDevice mDevice = null;
    private int mVideoTransMode = VideoTransMode.SURFACE_TEXTURE;

    @Override
    protected ZegoVideoCaptureDevice create(String deviceId) {
        // Repeated create calls return the same device rather than a new one.
        if (mDevice == null) {
            mDevice = new VideoCaptureDevice(this);
        }

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, QHLiveCloudVideoSourceForZego create().....");
        }

        return mDevice;
    }

    @Override
    protected void destroy(ZegoVideoCaptureDevice captureDevice) {
        // A different device passed in leaves mDevice untouched.
        if (captureDevice == mDevice) {
            mDevice = null;
        }
    }

    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    public void setVideoTransMode(int mode) {
        // only modes 2 and 1 are accepted
        if (mode == VideoTransMode.SURFACE_TEXTURE || mode == VideoTransMode.VIDEO_FRAME_DATA) {
            mVideoTransMode = mode;
        }
    }

    /**
     * Read by VideoCaptureDevice.supportBufferType; it defaults to SURFACE_TEXTURE.
     */
    public int getVideoTransMode() {
        return mVideoTransMode;
    }

    @Override
    public void deliverFrame(byte[] buffer, int w, int h, int l, int t, int r, int b, int rotate, long timestamp, int pixelFmt) {
        ZegoVideoCaptureDevice.VideoCaptureFormat videoCaptureFormat = new ZegoVideoCaptureDevice.VideoCaptureFormat();
        videoCaptureFormat.width = w;
        videoCaptureFormat.height = h;

        // The default size assumes a 4:2:0 layout, so 640x480 gives 640*480*3/2 = 460800 bytes; an
        // unmatched pixelFmt keeps this size and sets no format fields beyond width and height.
        int n_frame_size = w * h * 3 / 2;
        switch (pixelFmt) {
            case QHLiveCloudConstant.VideoFormat.I420:
                videoCaptureFormat.pixel_format = 1; // FFMPEG_I420
                // An odd luma width is rounded down (641 becomes 640), and the chroma stride is
                // w/4*2, so both 640 and 641 give 320.
                videoCaptureFormat.strides[0] = (w % 2 == 1) ? w - 1 : w;
                videoCaptureFormat.strides[1] = w / 4 * 2;
                videoCaptureFormat.strides[2] = videoCaptureFormat.strides[1];
                videoCaptureFormat.strides[3] = 0;
                break;
            case QHLiveCloudConstant.VideoFormat.NV21:
                videoCaptureFormat.width = w;
                videoCaptureFormat.height = h;

                videoCaptureFormat.strides[0] = w;
                videoCaptureFormat.strides[1] = w;
                // Only the NV21 branch passes the rotation on.
                videoCaptureFormat.rotation = rotate;
                videoCaptureFormat.pixel_format = 3;
                break;
            case QHLiveCloudConstant.VideoFormat.RGBA:
                videoCaptureFormat.width = w;
                videoCaptureFormat.height = h;

                videoCaptureFormat.strides[0] = w * 4;
                videoCaptureFormat.strides[1] = 0;
                videoCaptureFormat.strides[2] = 0;
                videoCaptureFormat.strides[3] = 0;
                videoCaptureFormat.pixel_format = 5;
                // Four bytes per pixel, so 640x480 gives 1228800 bytes.
                n_frame_size = w * h * 4;
                break;
            default:
                break;
        }

        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client client = mDevice.getClient();
            if (client != null) {
                client.onByteBufferFrameCaptured(buffer, n_frame_size, videoCaptureFormat, timestamp, 1000);
            }
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int w, int h) {
        // The requested w and h are ignored; the texture comes from the Zego client as it is.
        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client client = mDevice.getClient();
            if (client != null) {
                return client.getSurfaceTexture();
            } else {
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, client is null!");
            }
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, mDevice is null!");
        }
        return null;
    }
}
