package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public class GPTools {
    /**
     * True only when the floats are exactly equal, because any nonzero difference rounds up to at
     * least 1. A NaN argument also gives true, since casting NaN to int yields 0.
     */
    public static boolean equals(float f1, float f2){
        int intDiff = (int)Math.ceil(Math.abs(f1 - f2));
        return intDiff == 0;
    }

    /**
     * Long side over short side, truncated to one decimal. For example, 1280x720 gives 1.7 and
     * 640x480 gives 1.3. Two zero sides give NaN, and one zero side gives Infinity.
     */
    public static float getRatio(int w, int h){
        return (float)(Math.floor((float)Math.max(w, h) / Math.min(w, h) * 10) / 10);
    }

    /**
     * yuv_out needs width*height*3/2 bytes: a full Y plane followed by interleaved V,U pairs.
     * Alpha is ignored.
     */
    public static void transformARGB2NV21(byte[] yuv_out, int[] argb_in, int width_in, int height_in)
    {
        final int frameSize = width_in * height_in;
        int yIndex = 0;
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height_in; j++) {
            for (int i = 0; i < width_in; i++) {
                R = (argb_in[index] & 0xff0000) >> 16;
                G = (argb_in[index] & 0xff00) >> 8;
                B = (argb_in[index] & 0xff);
                // well known RGB to YUV algorithm
                Y = ( (  66 * R + 129 * G +  25 * B + 128) >>> 8) + 16;
                U = ( ( -38 * R -  74 * G + 112 * B + 128) >> 8) + 128;
                V = ( ( 112 * R -  94 * G -  18 * B + 128) >> 8) + 128;
                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv_out[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // This uses the running pixel index. Its parity equals the column parity only when
                // the width is even.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv_out[uvIndex++] = (byte)((V<0) ? 0 : ((V > 255) ? 255 : V));
                    yuv_out[uvIndex++] = (byte)((U<0) ? 0 : ((U > 255) ? 255 : U));
                }
                index ++;
            }
        }
    }
}
