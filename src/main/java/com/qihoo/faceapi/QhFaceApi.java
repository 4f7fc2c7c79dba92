/*
 * Java front end to the native "qhfacesdk" face library. Static wrappers run detection on NV21
 * frames and pass the pixel format for the caller. They produce feature arrays by first turning a
 * frame into an RGBA bitmap. They also hand caller key points, flattened to a float array, to the
 * native mask renderer. Detection and masks each have their own init and destroy native calls, and
 * all results come back as QhFaceInfo objects or float arrays built by native code.
 */
package com.qihoo.faceapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.faceapi.util.QhUtils;

public class QhFaceApi {

    /**
     * Values 0 to 4 passed as the resize argument of the native calls; FaceRecogYUV always passes
     * RESIZE_320.
     */
    public static final int RESIZE_160 = 0;
    public static final int RESIZE_320 = 1;
    public static final int RESIZE_480 = 2;
    public static final int RESIZE_640 = 3;
    public static final int RESIZE_1280 = 4;

    // face orient
    public static final int FACE_UP = 0;
    /**
     * These match the rotate argument values documented on the detect methods: up 0, right 1, down
     * 2, left 3.
     */
    public static final int FACE_RIGHT = 1;
    public static final int FACE_DOWN = 2;
    public static final int FACE_LEFT = 3;

    // pixel format
    public static final int FACE_PIXEL_FORMAT_YUV420P = 1;
    /**
     * The formats are distinct bit values 1, 2, 4 and 8; both FaceDetectYUV overloads always pass
     * NV21.
     */
    public static final int FACE_PIXEL_FORMAT_YUVI420 = 2;
    public static final int FACE_PIXEL_FORMAT_NV21 = 4;
    public static final int FACE_PIXEL_FORMAT_RGBA8888 = 8;
    static {
        // Runs on first use of the class, so every native method below is bound before it can be
        // called; if the library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("qhfacesdk");
    }

    /**
     * 初始化
     * modelPath : 模型路径
     * maxFaces  : 最大人脸数
     * */
    public static int qhFaceDetectInit(String modelPath, int maxFaces) {
        // The two-argument form always turns attributes on by passing true.
        return FaceDetectInit(modelPath, maxFaces, true);
    }
    public static int qhFaceDetectInit(String modelPath, int maxFaces, boolean isOpenAttr) {
        return FaceDetectInit(modelPath, maxFaces, isOpenAttr);
    }

    public static void qhFaceDetectDestroy() {FaceDetectDestroy();}

    public static boolean bUseAlignment = true;

    /**
     * 人脸检测接口
     * data      : （传入）图片的像素数据
     * width     : （传入）图片width
     * height    : （传入）图片height
     * rotate    : （传入）角度 up:0 right:1 down:2 left:3
     * return QhFaceInfo[] 识别到的人脸信息
     * */
    public static QhFaceInfo[] FaceDetectYUV(byte[] data, int width, int height, int rotate) {
        return FaceDetectData(data, width, height, rotate, FACE_PIXEL_FORMAT_NV21);
    }
    public static QhFaceInfo[] FaceDetectYUV(byte[] data, int resize, int width, int height, int rotate) {
        return FaceDetectData2(data, resize, width, height, rotate, FACE_PIXEL_FORMAT_NV21);
    }

    /** 人脸Feature返回接口 */
    public static float[][] FaceRecogYUV(byte[] data, int width, int height, int rotate, int nPointNum, float[][] pts, Context context) {
        // The NV21 bytes are converted to an RGBA Bitmap through QhUtils with the given context,
        // then features are taken at RESIZE_320; nPointNum and pts go to native code unchanged.
        Bitmap bitmap = QhUtils.NV21ToRGBABitmap(data, width, height, context);
        return FaceRecogBitmap2(bitmap, RESIZE_320, rotate, nPointNum, pts);
    }

    public static int qhFaceMaskInit(int nMaskNum, int nMaskSize, boolean bUesQihoo) {
        // The boolean becomes 1 or 0 for the native int argument, and nMaskSize is passed in the
        // native slot named nFaceCount.
        return SetMaskList(nMaskNum, nMaskSize, bUesQihoo ? 1 : 0);
    }

    public static Bitmap qhGetFaceMaskBitmap(String imgPath, String modelPath, PointF[] key_pts, int nMaskIndex, int nFaceIndex, Bitmap bmpFinal) {
        // An empty point array returns null before any native call; a null key_pts throws
        // NullPointerException here.
        if (key_pts.length <= 0) return null;

        if (null == bmpFinal) return null;

        // Points are interleaved as x,y, e.g. (1,2),(3,4) gives [1,2,3,4]; the count passed on is
        // points (2), not floats (4).
        float[] fpts = new float[key_pts.length*2];
        for (int i=0; i<key_pts.length; i++) {
            fpts[i*2] = key_pts[i].x;
            fpts[i*2+1] = key_pts[i].y;
        }
        // The int result of GetFaceMask is discarded, and the same bmpFinal object the caller
        // passed in is returned.
        GetFaceMask(bmpFinal, imgPath, modelPath, fpts, key_pts.length, nMaskIndex, nFaceIndex);
        return bmpFinal;
    }

    public static void qhFaceMaskDestroy() {
        FaceMaskDestroy();
    }


    private static native int SetMaskList(int nMaskNum, int nFaceCount, int type);
    private static native int GetFaceMask(Bitmap bitmap, String imgPath, String jsonPath, float[] pts, int pt_num, int nMaskIndex, int nFaceIndex);
    private static native void FaceMaskDestroy();

    /**人脸检测接口data：（传入）图片的像素数据参数：（传入）width：图片width参数：（传入）height：图片height参数：（传入）角度 up:0 right:1 down:2 left:3returnQhFaceInfo[] 识别到的人脸信息*/
    public static native QhFaceInfo[] FaceDetectData(byte[] data, int width, int height, int rotate, int format);

    public static native QhFaceInfo[] FaceDetectData2(byte[] data, int resize, int width, int height, int rotate, int format);

    public static native QhFaceInfo[] FaceDetectBitmap(Bitmap bitmap, int resize, int rotate);

    public static native float[] FaceRecogBitmap(Bitmap bitmap, int resize, int rotate);

    public static native float[][] FaceRecogBitmap2(Bitmap bitmap, int resize, int rotate, int nPoint, float[][] pts);

    public static native boolean FaceRecogVerify(float[] feature1, float[] feature2);

    public static native void setLogable(boolean logable);
    /**
     * Reached only through qhFaceDetectInit and qhFaceDetectDestroy, which are public.
     */
    private static native int FaceDetectInit(String path, int nMax, boolean isOpenAttr);
    private static native void FaceDetectDestroy();

}
