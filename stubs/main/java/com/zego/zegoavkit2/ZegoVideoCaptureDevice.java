// Stand-in for the Zego SDK's (zegoavkit2) ZegoVideoCaptureDevice: an external capture device, and the SDK's
// Client that takes its frames.
package com.zego.zegoavkit2;

import android.graphics.SurfaceTexture;
import android.view.View;

public abstract class ZegoVideoCaptureDevice {

    public interface Client {
        void destroy();

        void onByteBufferFrameCaptured(byte[] data, int size, VideoCaptureFormat format, long timestamp, int timestampBase);

        SurfaceTexture getSurfaceTexture();
    }

    public static class VideoCaptureFormat {
        public int width;
        public int height;
        public int rotation;
        public int pixel_format;
        public int[] strides = new int[4];
    }

    public ZegoVideoCaptureDevice() {
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int startCapture();

    protected abstract int stopCapture();

    protected abstract int supportBufferType();

    protected abstract int setFrameRate(int frameRate);

    protected abstract int setResolution(int width, int height);

    protected abstract int setFrontCam(int frontCam);

    protected abstract int setView(View view);

    protected abstract int setViewMode(int viewMode);

    protected abstract int setViewRotation(int rotation);

    protected abstract int setCaptureRotation(int captureRotation);

    protected abstract int startPreview();

    protected abstract int stopPreview();

    protected abstract int enableTorch(boolean enable);

    protected abstract int takeSnapshot();

    protected abstract int setPowerlineFreq(int powerlineFreq);
}
