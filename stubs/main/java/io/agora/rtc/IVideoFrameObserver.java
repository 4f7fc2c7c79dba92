// Stand-in for the Agora SDK's raw video observer (io.agora.rtc.IVideoFrameObserver): the engine's external render
// path. It hands over each local frame (as captured) and each remote user's frame (RGBA); an observer returns whether
// it took the frame.
package io.agora.rtc;

public interface IVideoFrameObserver {

    boolean onCaptureVideoFrame(VideoFrame frame);

    boolean onRenderVideoFrame(int uid, VideoFrame frame);

    class VideoFrame {
        public static final int FORMAT_RGBA = 4;

        public final byte[] buffer;
        public final int width;
        public final int height;
        /** row length in pixels */
        public final int stride;
        public final int format;

        public VideoFrame(byte[] buffer, int width, int height, int stride, int format) {
            this.buffer = buffer;
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.format = format;
        }
    }
}
