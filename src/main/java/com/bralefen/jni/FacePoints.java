package com.bralefen.jni;

public class FacePoints {

    public native static float[] TransformPonits(float fx, float fy, float fwidth, float fheight,
                                            float angle, float rotate_width, float rotate_height,
                                            float fcenter_x, float fcenter_y);

    static {
        try {
            System.loadLibrary("face_jni");
        } catch (UnsatisfiedLinkError e) {

        }
    }

}
