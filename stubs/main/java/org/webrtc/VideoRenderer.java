// Stand-in for org.webrtc.VideoRenderer of the private WebRTC build: the frames the RTC core hands its renderers
// (I420 planes in memory, or an OES texture) and the conversion of an I420 frame to 32-bit pixels.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoRenderer {

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
        public final int width;
        public final int height;
        public int rotationDegree;
        /** Y, U, V planes and their strides (a frame in memory), else null */
        public final int[] yuvStrides;
        public final ByteBuffer[] yuvPlanes;
        /** the OES texture and its sampling matrix (a texture frame) */
        public final int textureId;
        public final float[] samplingMatrix;

        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes,
                         long nativeFramePointer) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.yuvStrides = yuvStrides;
            this.yuvPlanes = yuvPlanes;
            this.textureId = 0;
            this.samplingMatrix = null;
        }

        public I420Frame(int width, int height, int rotationDegree, int textureId, float[] samplingMatrix,
                         long nativeFramePointer) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.yuvStrides = null;
            this.yuvPlanes = null;
            this.textureId = textureId;
            this.samplingMatrix = samplingMatrix;
        }
    }

    /**
     * Writes the frame's pixels into dst from index 0, 4 bytes a pixel, row after row (BT.601, video range):
     * in the byte order R, G, B, A for format 4 (QHLiveCloudConstant.VideoFormat.RGBA), else A, R, G, B.
     * A texture frame has no pixels in memory: dst is left as it is.
     */
    public static void convertToArgb(I420Frame frame, ByteBuffer dst, int format) {
        if (frame.yuvPlanes == null) {
            return;
        }
        boolean rgba = format == 4;
        for (int row = 0; row < frame.height; row++) {
            for (int col = 0; col < frame.width; col++) {
                int c = (frame.yuvPlanes[0].get(row * frame.yuvStrides[0] + col) & 0xff) - 16;
                int d = (frame.yuvPlanes[1].get(row / 2 * frame.yuvStrides[1] + col / 2) & 0xff) - 128;
                int e = (frame.yuvPlanes[2].get(row / 2 * frame.yuvStrides[2] + col / 2) & 0xff) - 128;
                byte r = clamp((298 * c + 409 * e + 128) >> 8);
                byte g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                byte b = clamp((298 * c + 516 * d + 128) >> 8);
                int i = (row * frame.width + col) * 4;
                dst.put(i, rgba ? r : (byte) 0xff).put(i + 1, rgba ? g : r).put(i + 2, rgba ? b : g)
                        .put(i + 3, rgba ? (byte) 0xff : b);
            }
        }
    }

    /** the renderer is done with the frame (the core may reuse it) */
    public static void renderFrameDone(I420Frame frame) {
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
