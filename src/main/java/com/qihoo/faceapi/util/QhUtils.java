/*
 * Converts an NV21 camera frame into an ARGB_8888 bitmap using fixed-point arithmetic scaled by
 * 1024.
 */
package com.qihoo.faceapi.util;

import android.content.Context;
import android.graphics.Bitmap;

public class QhUtils {

    /** NV21（Y 平面后跟交错的 VU）转 ARGB_8888 的 Bitmap（BT.601） */
    public static Bitmap NV21ToRGBABitmap(byte[] nv21, int width, int height, Context context) {
        int[] colors = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Each VU pair serves a 2x2 pixel block, so rows j and j+1 read the same chroma row.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0);
                if ((i & 1) == 0) {
                    v = (nv21[uvp++] & 0xff) - 128;
                    u = (nv21[uvp++] & 0xff) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Channels are 18-bit values clamped to 0..262143, and the shifts keep bits 10..17
                // of each. Example: a Y byte of 235 with no chroma gives 219 * 1192 = 261048,
                // which becomes 254 in every channel.
                colors[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
    }
}
