// Stand-in for the Zego SDK's (zegoavkit2) ZegoVideoCaptureFactory: the app's external capture devices.
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {

    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);
}
