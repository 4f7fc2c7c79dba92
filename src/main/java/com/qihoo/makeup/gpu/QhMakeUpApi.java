/*
 * Declares the Java side of a native image-effect library: every method except the static
 * initializer is native and runs in the "aisoften" library. init takes a Bitmap and mask
 * dimensions and returns an int. release, setFrameBuffer and setUseOES take an int handle, while
 * the drawing and overstate methods take none. The drawing methods take frame geometry,
 * orientation, mirroring, vertex and texture coordinate buffers, float arrays and per-effect
 * strengths. Except setOverstateFace, which returns void, each method reports its outcome as an
 * int.
 */
package com.qihoo.makeup.gpu;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

public class QhMakeUpApi {

    /**
     * The four effect values run from 0 to 3; drawFrame, drawBitmap and drawOverstateFrame each
     * take an effectfactor argument.
     */
    final static public int EFFECT_NO = 0;
    final static public int EFFECT_SOFT = 1;
    final static public int EFFECT_SLIM = 2;
    final static public int EFFECT_BOTH = 3;

    static {
        // Runs when the class is initialised, so a missing library raises UnsatisfiedLinkError on
        // the first native call. Reading the int constants alone does not trigger it, because they
        // are compile-time constants.
        System.loadLibrary("aisoften");
    }
    /**
     * The returned int is the value that release, setFrameBuffer and setUseOES take as pHandle.
     */
    public static native int init(Bitmap bitmap, int maskwidth, int maskheight);
    public static native int release(int pHandle);
    /**
     * Takes the handle from init plus one int argument.
     */
    public static native int setFrameBuffer(int pHandle,int d);
    /**
     * 美颜+瘦脸
     * @param effectfactor
     * @param width
     * @param height
     * @param framestride
     * @param orienttype
     * @param pVertexCoords
     * @param pTextureCoords
     * @param data
     * @param newdata
     * @param format
     * @param faceindex
     * @return
     */
    public static native int drawFrame(
            int effectfactor,
            int width,
            int height,
            int framestride,
            int orienttype,
            int mirror,
            int isFromSurface,
            int depthData,
            int format,
            int faceindex,
            FloatBuffer pVertexCoords,
            FloatBuffer pTextureCoords,
            float[] data,
            float[] newdata,
            float skinEffect,
            float eyeIntensity,
            float eyeShadow,
            float eyeLiner,
            float lipstickStrength);

    /**
     *
     * @param texid
     * @param width
     * @param height
     * @param stride
     * @param orienttype
     * @param pVertexCoords
     * @param pTextureCoords
     * @param data
     * @param newdata
     * @param m_skinEffect
     * @param m_eyeIntensity
     * @param m_eyeShadow
     * @param m_eyeLiner
     * @param m_lipstickStrength
     * @param m_ColorIntensity
     * @param m_SaturationIntensity
     * @return
     */
    public static native int drawFrameV2(
            int texid,
            int width,
            int height,
            int stride,
            int orienttype,
            int mirror,
            int isFromSurface,
            int depthData,
            int format,
            FloatBuffer pVertexCoords,
            FloatBuffer pTextureCoords,
            float[] data,
            float[] newdata,
            float m_skinEffect,
            float m_eyeIntensity,
            float m_eyeShadow,
            float m_eyeLiner,
            float m_lipstickStrength,
            float m_ColorIntensity,
            float m_SaturationIntensity,
            float m_BrightIntensity);

    /**
     * 静态图片美颜美型美妆
     * @param originBitmap
     * @param effectfactor
     * @return
     */
    public static native int drawBitmap(
            Bitmap originBitmap,
            int effectfactor,
            int orienttype,
            int width,
            int height,
            int mirror,
            int depthData,
            float[] newdata,
            float skinEffect,
            float eyeIntensity,
            float eyeShadow,
            float eyeLiner,
            float lipstickStrength);
    /**
     * The flag is passed as an int, not a boolean, and is tied to a handle from init.
     */
    public static native int setUseOES(int pHandle,int useOES);

    /**
     * Takes a file path; the returned int is the only report of how loading went.
     */
    public static native int loadOverstateModel(String modelPath);

    /**
     * Takes the same leading parameters as drawFrame but stops after eyeShadow, with no eyeLiner
     * or lipstickStrength.
     */
    public static native int drawOverstateFrame(
            int effectfactor,
            int width,
            int height,
            int framestride,
            int orienttype,
            int mirror,
            int isFromSurface,
            int depthData,
            int format,
            int faceindex,
            FloatBuffer pVertexCoords,
            FloatBuffer pTextureCoords,
            float[] data,
            float[] newdata,
            float skinEffect,
            float eyeIntensity,
            float eyeShadow);

    /**
     * Returns void, so Java code gets no result from this call.
     */
    public static native void setOverstateFace(String path);
}
