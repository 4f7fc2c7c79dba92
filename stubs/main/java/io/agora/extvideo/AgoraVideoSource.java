// Stand-in for the Agora SDK's external video source (io.agora.extvideo.AgoraVideoSource): while attached, the frames
// the app delivers are the local video of the process's RtcEngine (the crop is not applied).
package io.agora.extvideo;

import io.agora.rtc.RtcEngine;

public class AgoraVideoSource {

    private volatile boolean mAttached;

    public AgoraVideoSource() {
    }

    public boolean Attach() {
        mAttached = true;
        return true;
    }

    public void Detach() {
        mAttached = false;
    }

    public boolean DeliverFrame(byte[] data, int width, int height, int cropLeft, int cropTop, int cropRight,
                                int cropBottom, int rotation, long timestamp, int format) {
        return mAttached && RtcEngine.deliverExternalFrame(data, width, height, format);
    }
}
