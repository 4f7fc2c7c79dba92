/*
 * Declares one native float-array point transform and loads the face_jni library when the class
 * initializes, ignoring a load failure.
 */
package com.bralefen.jni;

public class FacePoints {

    public native static float[] TransformPonits(float fx, float fy, float fwidth, float fheight,
                                            float fmid_x, float fmid_y, float angle,
                                            float fscale, float fflag);

    static {
        try {
            System.loadLibrary("face_jni");
        } catch (UnsatisfiedLinkError e) {

        }
    }

}
