package com.zego.zegoavkit2.callback;

/**
 * Device exception callback
 * <p/>
 * Used to notify about errors of capture devices such as camera and microphone.
 */
public interface ZegoDeviceEventCallback {

    /**
     * Microphone device name
     */
    public static String DeviceNameMicrophone = "microphone";
    /**
     * Camera device name
     */
    public static String DeviceNameCamera = "camera";

    /**
     * Device exception callback
     * <p/>
     * Used to notify the caller of an exception of the inner capture device, such as mic or camera.
     *
     * @param deviceName Abnormal device name, microphone(DeviceNameMicrophone) 或者 camera(DeviceNameCamera)
     * @param errorCode  Device exception code
     */
    void onDeviceError(String deviceName, int errorCode);
}
