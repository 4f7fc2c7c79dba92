/*
 * Runs its own looper thread with its own EGL context, shared with the caller's, and draws camera
 * texture frames there in response to messages. startRecording spawns the thread, waits on
 * mReadyFence until the handler exists, then posts MSG_START with the config. frameAvailable,
 * updateSharedContext and stopRecording post MSG_FRAME, MSG_UPDATE_SHARED_CONTEXT and MSG_STOP,
 * and send drops them while the thread is not ready. The texture id, mirroring and soften level
 * are volatile and read on each frame, while the EGL, drawer and detection state is used only on
 * the render thread. MSG_STOP releases GL and EGL state and quits the looper, and run then marks
 * the instance stopped so startRecording can start it again.
 */
package com.qihoo.livecloudrefactor.hostin.livingcamera;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloudrefactor.hostin.faceu.DrawEff2;
import com.qihoo.livecloudrefactor.hostin.main.VideoSourceListener;
import com.qihoo.unityrtc.BasicConfig;
import com.zenvoria.drawer.GPBeautyDrawer;
import com.zenvoria.drawer.GPNormalDrawer;
import com.zenvoria.utils.FileUtils;

import java.nio.ByteBuffer;

import logger.XLog;

/**
 * 在自己的线程上、用与相机共享的 EGL14 context 画相机帧（同 Grafika 的 TextureMovieEncoder）。
 * type 1（预览）：相机纹理经美颜（GPBeautyDrawer）、人脸检测（QhFaceApi）和贴纸（DrawEff2），
 * 画到 CameraSurfaceRenderer 的预览 SurfaceTexture；
 * type 2（编码）：预览纹理画到 VideoSourceListener 的 SurfaceTexture，它没有时读回 RGBA 交给 onFrameAvailable。
 */
public class TextureRender implements Runnable, Handler.Callback {
    private static final String TAG = "TextureRender";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Format tag handed to onFrameAvailable with the bytes from readPixels.
     */
    private static final int FORMAT_RGBA = 4;

    /**
     * Message codes handled by handleMessage on the render thread.
     */
    private static final int MSG_START = 0;
    private static final int MSG_FRAME = 1;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 2;
    private static final int MSG_STOP = 3;

    public static class TextureRenderConfig {
        final HostInRecorderController mController;
        final EGLContext mSharedContext;
        final int mWatchWidth;
        final int mWatchHeight;
        final int mInWidth;
        final int mInHeight;
        final int mScaleDetect;
        final int mVideoWidth;
        final int mVideoHeight;

        /**
         * @param watchWidth  预览画面的宽（高同）
         * @param inWidth     相机帧的宽（高同）
         * @param scaleDetect 人脸检测用相机帧的 1/scaleDetect
         * @param videoWidth  编码画面的宽（高同）
         * @param useQhface   建 config 时的检测开关；检测随时开关，以 controller.isDetectFace() 为准
         */
        public TextureRenderConfig(HostInRecorderController controller, EGLContext sharedContext,
                                   int watchWidth, int watchHeight, int inWidth, int inHeight, int scaleDetect,
                                   int videoWidth, int videoHeight, boolean useQhface) {
            mController = controller;
            mSharedContext = sharedContext;
            mWatchWidth = watchWidth;
            mWatchHeight = watchHeight;
            mInWidth = inWidth;
            mInHeight = inHeight;
            mScaleDetect = scaleDetect;
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
        }
    }

    /**
     * 1 draws preview; handleMessage sends any other value down the encoder path.
     */
    private final int mType;
    /**
     * Guards mReady, mRunning and mHandler; startRecording waits on it until run has built the
     * handler.
     */
    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;
    private Handler mHandler;

    /**
     * -1 until a texture is set; both draw paths skip frames while it is negative.
     */
    private volatile int mTextureId = -1;
    private volatile boolean mNeedMirror;
    /**
     * Soften level given to the beauty drawer before each preview frame.
     */
    private volatile float mMeiyanIndex;
    private DrawEff2 mDrawEff;
    private CameraSurfaceRenderer mRenderer;

    // 以下只在 render 线程上用
    private TextureRenderConfig mConfig;
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    /**
     * SurfaceTexture the current EGL surface was made for; null for a pbuffer or when there is no
     * surface.
     */
    private SurfaceTexture mTarget;
    private GPBeautyDrawer mBeautyDrawer;
    private GPNormalDrawer mNormalDrawer;
    /**
     * True between QhFaceApi init and destroy; a detection framebuffer of 0 means it is not built
     * yet.
     */
    private boolean mDetecting;
    private int mDetectFramebuffer;
    private int mDetectTexture;

    /**
     * @param type 1 预览，2 编码
     */
    public TextureRender(int type) {
        mType = type;
    }

    public void setDraEff(DrawEff2 drawEff) {
        mDrawEff = drawEff;
    }

    public void setCameraSurfaceRenderer(CameraSurfaceRenderer renderer) {
        mRenderer = renderer;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public void setIsNeedMirro(boolean needMirror) {
        mNeedMirror = needMirror;
    }

    public void setMeiyanIndex(float meiyanIndex) {
        mMeiyanIndex = meiyanIndex;
    }

    public void updateFaceUID(String faceuId, String dirPath) {
        // Loads on the calling thread; the lock in DrawEff2 keeps the load from overlapping a
        // draw.
        if (mDrawEff != null) {
            mDrawEff.load(dirPath);
        }
    }

    public void stopFaceu() {
        if (mDrawEff != null) {
            mDrawEff.stop();
        }
    }

    public void startRecording(TextureRenderConfig config) {
        synchronized (mReadyFence) {
            // A second start while running returns at once and its config is ignored.
            if (mRunning) {
                return;
            }
            mRunning = true;
            new Thread(this, TAG + mType).start();
            // wait releases the lock so run can enter, set mReady and notify; interrupts are
            // swallowed and the wait resumes.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
            // MSG_START is queued ahead of any frame sent afterwards, so the EGL context exists
            // before the first frame is handled.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START, config));
        }
    }

    public void stopRecording() {
        // Queued behind pending frames, so frames already sent are drawn before EGL is torn down.
        send(MSG_STOP, 0, 0, null);
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /** 重建 EGL context，与 sharedContext 共享（null：与开始时的相同） */
    public void updateSharedContext(EGLContext sharedContext) {
        send(MSG_UPDATE_SHARED_CONTEXT, 0, 0, sharedContext);
    }

    /** st 有了新的一帧：在 render 线程上画它 */
    public void frameAvailable(SurfaceTexture st) {
        // A fresh array per frame, since each queued message keeps its own matrix until it is
        // handled.
        float[] transform = new float[16];
        st.getTransformMatrix(transform);
        long timestamp = st.getTimestamp();
        // The 64-bit timestamp is split across the two int args: 0x100000005 gives arg1 1 and arg2
        // 5.
        send(MSG_FRAME, (int) (timestamp >> 32), (int) timestamp, transform);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        synchronized (mReadyFence) {
            // Before the thread is ready, or after it has quit, the message is dropped.
            if (mReady) {
                mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
            }
        }
    }

    @Override
    public void run() {
        // The handler is made after Looper.prepare on this thread so its messages are handled
        // here.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new Handler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();
        // Reached only after MSG_STOP quits the looper; resetting the flags lets startRecording
        // run a new thread.
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                mConfig = (TextureRenderConfig) msg.obj;
                prepareEgl(mConfig.mSharedContext);
                break;
            case MSG_FRAME:
                // The low half is masked so its sign is not extended: arg1 0 and arg2 -1 rebuild
                // 0xffffffff, not -1.
                long timestamp = ((long) msg.arg1 << 32) | (msg.arg2 & 0xffffffffL);
                float[] transform = (float[]) msg.obj;
                // Mirroring flips texture x before the camera transform, for preview and encoder
                // alike.
                if (mNeedMirror) {
                    transform = flip(transform, true, false);
                }
                if (mType == 1) {
                    drawPreview(transform, timestamp);
                } else {
                    drawEncoder(transform, timestamp);
                }
                break;
            case MSG_UPDATE_SHARED_CONTEXT:
                releaseEgl();
                // A null context reuses the one from MSG_START; drawers and the detection
                // framebuffer are rebuilt on later frames as they are needed.
                prepareEgl(msg.obj != null ? (EGLContext) msg.obj : mConfig.mSharedContext);
                break;
            case MSG_STOP:
                releaseEgl();
                // Quitting the looper ends run, which then clears the ready state.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
        return true;
    }

    private void drawPreview(float[] transform, long timestamp) {
        SurfaceTexture target = mRenderer != null ? mRenderer.getPreviewSurfaceTexture() : null;
        int width = mConfig.mWatchWidth;
        int height = mConfig.mWatchHeight;
        // Frames are skipped when there is no preview SurfaceTexture, no texture id, or the
        // surface cannot be made current.
        if (target == null || mTextureId < 0 || !makeCurrent(target, width, height)) {
            return;
        }
        // Created on the first preview frame, with the context current; releaseEgl drops it.
        if (mBeautyDrawer == null) {
            mBeautyDrawer = new GPBeautyDrawer(BasicConfig.getInstance().getContext());
        }
        mBeautyDrawer.setSoftenLevel(mMeiyanIndex);
        // Detection runs first so the beauty drawer and sticker get this frame's face points; it
        // binds its own framebuffer, so framebuffer 0 is bound again before drawing to the window.
        synchronized (mConfig.mController.paint_preview_lock) {
            detectFace(transform, width);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, width, height);
            mBeautyDrawer.drawOESTexture(mTextureId, transform, mConfig.mInWidth, mConfig.mInHeight, 0, 0, width, height);
        }
        // The sticker is drawn over the beautified frame, outside the lock.
        if (mDrawEff != null) {
            mDrawEff.draw(width, height);
        }
        swap(timestamp);
    }

    private void drawEncoder(float[] transform, long timestamp) {
        VideoSourceListener listener = mConfig.mController.getVideoSourceListener();
        int width = mConfig.mVideoWidth;
        int height = mConfig.mVideoHeight;
        // Encoder frames need a listener and a texture; a listener whose getSurfaceTexture returns
        // null gets RGBA bytes instead.
        if (listener == null || mTextureId < 0) {
            return;
        }
        SurfaceTexture target = listener.getSurfaceTexture(width, height);
        // A null target makes an offscreen pbuffer of the video size.
        if (!makeCurrent(target, width, height)) {
            return;
        }
        synchronized (mConfig.mController.paint_encode_lock) {
            // 读回时上下翻转，让第一行是画面的顶
            normalDrawer().drawOESTexture(mTextureId, target != null ? transform : flip(transform, false, true),
                    width, height, 0, 0, width, height);
        }
        // With a surface the frame goes out through swap; otherwise the pixels are read back and
        // handed over with the frame's timestamp.
        if (target != null) {
            swap(timestamp);
        } else {
            listener.onFrameAvailable(readPixels(width, height), width, height, 0, timestamp, FORMAT_RGBA);
        }
    }

    /** 检测开着时：相机帧缩到 1/scaleDetect 读回，交给 QhFaceApi，人脸点换算到 width 宽的画面给美颜和贴纸 */
    private void detectFace(float[] transform, int width) {
        if (!mConfig.mController.isDetectFace()) {
            // Turning detection off destroys the detector once and clears the face points in the
            // beauty drawer and sticker.
            if (mDetecting) {
                stopDetecting();
            }
            return;
        }
        // Example: a 720x1280 input with scaleDetect 4 gives 180x320 for detection; integer
        // division truncates.
        int w = mConfig.mInWidth / mConfig.mScaleDetect;
        int h = mConfig.mInHeight / mConfig.mScaleDetect;
        if (!mDetecting) {
            // The detector is set up once with the model folder, on the first frame with detection
            // on.
            QhFaceApi.qhFaceDetectInit(FileUtils.MODEL_ROOT, 1);
            mDetecting = true;
        }
        // Built at the first detection size and kept until releaseEgl.
        if (mDetectFramebuffer == 0) {
            prepareDetectFramebuffer(w, h);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDetectFramebuffer);
        // Drawn upside down so the first row read back is the top of the image.
        normalDrawer().drawOESTexture(mTextureId, flip(transform, false, true), w, h, 0, 0, w, h);
        QhFaceInfo[] faces = QhFaceApi.FaceDetectData(readPixels(w, h), w, h, QhFaceApi.FACE_UP,
                QhFaceApi.FACE_PIXEL_FORMAT_RGBA8888);
        // Only the first face is used, or null when none. The scale maps detection pixels to the
        // preview width, e.g. 360 / 180 = 2.0, and is applied to both axes.
        setFaces(faces != null && faces.length > 0 ? faces[0] : null, (float) width / w);
    }

    private void stopDetecting() {
        QhFaceApi.qhFaceDetectDestroy();
        mDetecting = false;
        // The scale of 0 is never applied, because face is null.
        setFaces(null, 0);
    }

    private void setFaces(QhFaceInfo face, float scale) {
        // Both stay null when there is no face, which clears the positions in both drawers.
        PointF[] points = null;
        float[] flat = null;
        if (face != null) {
            points = face.getPointsArray();
            flat = new float[points.length * 2];
            for (int i = 0; i < points.length; i++) {
                // The points returned by getPointsArray are scaled in place and flattened into x,y
                // pairs: point i goes to flat[2i] and flat[2i+1].
                points[i].x *= scale;
                points[i].y *= scale;
                flat[2 * i] = points[i].x;
                flat[2 * i + 1] = points[i].y;
            }
        }
        if (mBeautyDrawer != null) {
            mBeautyDrawer.setFacePositions(points, flat, 0);
        }
        if (mDrawEff != null) {
            mDrawEff.setFacePositions(points);
        }
    }

    private void prepareDetectFramebuffer(int width, int height) {
        int[] values = new int[1];
        // A texture of the detection size with no initial data becomes the colour target of a new
        // framebuffer, which stays bound on return.
        GLES20.glGenTextures(1, values, 0);
        mDetectTexture = values[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDetectTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glGenFramebuffers(1, values, 0);
        mDetectFramebuffer = values[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDetectFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mDetectTexture, 0);
        // Only the texture is unbound; checkGlError throws if any setup step failed.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkGlError("prepareDetectFramebuffer");
    }

    private GPNormalDrawer normalDrawer() {
        // Created on first use, with the context current; releaseEgl drops it.
        if (mNormalDrawer == null) {
            mNormalDrawer = new GPNormalDrawer();
        }
        return mNormalDrawer;
    }

    private static byte[] readPixels(int width, int height) {
        // Four bytes per RGBA pixel, so 180x320 needs 230400 bytes; rows are read from the bound
        // framebuffer starting at the bottom-left.
        byte[] pixels = new byte[width * height * 4];
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));
        return pixels;
    }

    /** transform 之前先把纹理坐标左右（x）或上下（y）翻转 */
    private static float[] flip(float[] transform, boolean x, boolean y) {
        float[] flip = new float[16];
        Matrix.setIdentityM(flip, 0);
        // Translate then scale maps s to 1 - s on a flipped axis: 0.25 becomes 0.75, and 0 and 1
        // swap.
        Matrix.translateM(flip, 0, x ? 1 : 0, y ? 1 : 0, 0);
        Matrix.scaleM(flip, 0, x ? -1 : 1, y ? -1 : 1, 1);
        float[] result = new float[16];
        // transform times flip applies the flip to texture coordinates before transform does.
        Matrix.multiplyMM(result, 0, transform, 0, flip, 0);
        return result;
    }

    private void prepareEgl(EGLContext sharedContext) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // The first matching config is taken; it must have 8-bit RGBA, ES 3 rendering and the
        // recordable attribute.
        EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0);
        mEGLConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
        // Sharing with sharedContext lets this context sample texture ids created in the other
        // one.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, sharedContext, contextAttribs, 0);
        if (mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create EGL context, error 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        XLog.debug(TAG, "EGL ready, type " + mType);
    }

    /** 画到 target（null：width x height 的 pbuffer），换了 target 就换 EGL surface */
    private boolean makeCurrent(SurfaceTexture target, int width, int height) {
        // The surface is rebuilt on first use or when the target changes, e.g. when a listener
        // hands over a new SurfaceTexture.
        if (mEGLSurface == EGL14.EGL_NO_SURFACE || target != mTarget) {
            releaseSurface();
            if (target != null) {
                // Sizing the buffer first makes the window surface match the drawing size.
                target.setDefaultBufferSize(width, height);
                mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, target, new int[]{EGL14.EGL_NONE}, 0);
            } else {
                int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
                mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribs, 0);
            }
            mTarget = target;
        }
        // False when surface creation or eglMakeCurrent failed; callers then skip the frame.
        return mEGLSurface != EGL14.EGL_NO_SURFACE
                && EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
    }

    private void swap(long timestamp) {
        // The presentation time is set before swapping so the frame carries the camera timestamp,
        // in nanoseconds, to the consumer.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, timestamp);
        EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    private void releaseSurface() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            // The surface is unbound before it is destroyed, and mTarget is cleared so the next
            // makeCurrent builds a new one.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGLSurface = EGL14.EGL_NO_SURFACE;
            mTarget = null;
        }
    }

    /** GL 资源随 context 一起放掉（context 还是当前的时候） */
    private void releaseEgl() {
        // Detector, detection framebuffer and drawers are freed before their context is destroyed.
        if (mDetecting) {
            stopDetecting();
        }
        if (mDetectFramebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mDetectFramebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{mDetectTexture}, 0);
            mDetectFramebuffer = 0;
        }
        if (mBeautyDrawer != null) {
            mBeautyDrawer.release();
            mBeautyDrawer = null;
        }
        if (mNormalDrawer != null) {
            mNormalDrawer.release();
            mNormalDrawer = null;
        }
        if (mDrawEff != null) {
            // Only the drawer's GL resources go; the loaded sticker stays for the next context.
            mDrawEff.release();
        }
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            releaseSurface();
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            mEGLContext = EGL14.EGL_NO_CONTEXT;
        }
    }
}
