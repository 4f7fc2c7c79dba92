/*
 * Receives local preview frames from the engine and, while preview is on, passes each byte buffer
 * to native code that converts it for Unity. GPU capture with beauty enabled uses ARGBTOBuffer;
 * every other mode uses NV12ToARGB. The size of the latest frame is kept for the getters. The
 * three native libraries load when the class is first initialised.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;

import logger.XLog;

public class UnityLocalDataCallback implements QHLocalVideoRenderCallback {

    static{
        System.loadLibrary("stlport_shared");
        System.loadLibrary("yuv_shared");
        System.loadLibrary("YUVDemo");
    }

    private int width;
    private int height;

    /**
     * Volatile, so a setPreview call made on any thread is seen by the next frame callback.
     */
    private volatile boolean isPreview;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPreview (boolean isPreview){
        this.isPreview = isPreview;
    }

    public native void NV12ToARGB(byte[] buffer,int width,int height);

    public native void ARGBTOBuffer(byte[] buffer,int width,int height);

    @Override
    public synchronized void onFrameAvailable(byte[] buffer, int width, int height) {
        if (isPreview){
            // Logs only when the frame size changes, not on every frame.
            if (this.width  != width || this.height != height) {
                XLog.debug("Robin", "=====onFrameAvailable  bytes.length="+buffer.length+" width="+width+" height="+height);
            }
            this.width = width;
            this.height = height;

            if (HostInConstant.CURR_VIDEO_CAPTURE == HostInConstant.VideoCapture.RECORD_GPU &&
                    CodecConfig.getInstance().enableBeauty()) {
                ARGBTOBuffer(buffer,width,height);
            } else {
                NV12ToARGB(buffer,width,height);
            }
        }
    }
}
