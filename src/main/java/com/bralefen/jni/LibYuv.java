/*
 * Declares native YUV frame calls that write into a caller-supplied output buffer, plus init and
 * uninit, loading two native libraries when the class initializes.
 */
package com.bralefen.jni;

public class LibYuv {

    public native static int init();

    public native static int nv21ScaleRotationI420(byte[] buffIn, int iNewWidth, int iNewHeight, byte[] buffOut, int iCameraOrient, int iRatio, int iMinSize);

    public native static int turnAndRotation(byte[] buffIn, int iNewWidth, int iNewHeight, byte[] buffOut, int iCameraOrient, int iRatio, int iMinSize, int iSrcIsNV12, int iOption);


    public native static int uninit();

    static {
        // Unlike the face library, a load failure here is not caught, so it escapes class
        // initialization.
        System.loadLibrary("yuv");
        System.loadLibrary("yuvjni");
    }

}
