/*
 * Runs a two-stage GL pipeline for a live camera. Camera frames land in an external texture
 * through one SurfaceTexture and are handed to a preview TextureRender. A second SurfaceTexture,
 * exposed by getPreviewSurfaceTexture, is redrawn each frame into an offscreen framebuffer and
 * then handed to an encoder TextureRender. createFboTexture must run first on the GL thread with a
 * context current; one of the drawFrame methods then runs per frame on that thread, and
 * notifyPausing tears everything down so the next createFboTexture rebuilds it. The setters only
 * store values that the renders read when they are created, when they start, or on the next frame.
 */
package com.qihoo.livecloudrefactor.hostin.livingcamera;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.qihoo.livecloud.gp.recorder.GPDrawable2d;
import com.qihoo.livecloud.gp.recorder.GPSprite2d;
import com.qihoo.livecloud.gp.recorder.GPTexture2dProgram;
import com.qihoo.livecloudrefactor.hostin.faceu.DrawEff2;
import com.qihoo.livecloudrefactor.hostin.faceu.EffectManager;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import logger.XLog;

/**
 * Feeds camera frames to the preview render and, through an offscreen
 * framebuffer, to the encoder render.
 */
public class CameraSurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "WKCameraSurfaceRenderer";
    private static final boolean VERBOSE = true;

    /**
     * Receives the camera SurfaceTexture in a MSG_SET_SURFACE_TEXTURE message once create() has
     * built it.
     */
    private HostInRecorderController.CameraHandler mCameraHandler;
    private SurfaceTexture mSurfaceTexture;
    /**
     * 4x4 column-major transform filled from the preview SurfaceTexture before each offscreen
     * draw; it is reused every frame rather than reallocated.
     */
    private final float[] mSTMatrix = new float[16];
    /**
     * External texture the camera writes into and the preview render samples; -1 until create()
     * generates it.
     */
    private int mTextureId;

    private int mFrameCount;
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    private HostInRecorderController mController;

    /**
     * Blitter for the external-texture program. It generates both SurfaceTexture textures and
     * draws the preview texture into the framebuffer, so it exists only between create() and
     * notifyPausing.
     */
    private FullFrameRect mFullScreen;

    /**
     * Camera frame size, which drives the sizes both renders receive when they start. The
     * constructor defaults it to 720x1280 and notifyPausing sets it to -1.
     */
    private int mIncomingWidth;
    private int mIncomingHeight;
    private int m_surface_width = 0;
    private int m_surface_height = 0;

    private GPDrawable2d mRectDrawable;
    private GPSprite2d mRect;

    /**
     * Static, so all instances share one orthographic matrix, and each setCameraPreviewSize call
     * rewrites it.
     */
    static public float[] mDisplayProjectionMatrix = new float[16];
    GPTexture2dProgram mTextureProgram;

    /**
     * Static volatile flags read by drawFrame2 on the GL thread. While isMeyaning is true neither
     * stage runs; isEncoding alone skips only the offscreen and encoder stage.
     */
    public static volatile boolean isMeyaning = false;
    public static volatile boolean isEncoding = false;
    /**
     * Offscreen framebuffer and its color texture from prepareFramebuffer; both are 0 before
     * creation, and releaseFbo resets the texture to -1 and the framebuffer to 0.
     */
    private int mFramebuffer;
    private int mDepthBuffer;
    private int mOffscreenTexture;

    private boolean mIncomingSizeUpdated;
    float m_f_meiyan_index_inner = 0;

    /**
     * Second external texture and SurfaceTexture, filled by whatever producer obtains
     * getPreviewSurfaceTexture(), and sampled by both the offscreen draw and the encoder render.
     */
    private int mPreviewTextureId;
    private SurfaceTexture mPreviewSurfaceTexture;

    /**
     * TextureRender type 1 works on the camera texture and type 2 on the preview texture; each is
     * started lazily on its first frame.
     */
    private TextureRender mPreviewRender;
    private TextureRender mEncoderRender;


    private int mVideoWidth;
    private int mVideoHeight;
    private boolean videoNeedMirro = false;
    private boolean m_b_use_qhface = false;
    EGL10 mEgl;
    javax.microedition.khronos.egl.EGLContext mEGLContext;

    private DrawEff2 m_draw_eff;
    EffectManager effectManager = new EffectManager();
    /**
     * Divisors used in the render configs: with a 720x1280 camera, m_scale_watch of 2 gives a
     * 360x640 watch size, while m_scale_dectect is passed through unchanged.
     */
    private int m_scale_watch = 2;
    private int m_scale_dectect = 8;

    public void setDrawEff(DrawEff2 draw_eff) {
        m_draw_eff = draw_eff;
    }

    public void setUseQhface(boolean use_qhface) {
        m_b_use_qhface = use_qhface;
    }

    public void setMeiyanIndex(float meiyan_index) {
        m_f_meiyan_index_inner = meiyan_index;
    }

    public void setVideoNeedMirro(boolean videoneedmirro) {
        videoNeedMirro = videoneedmirro;
    }

    /**
     *
     * @param cameraHandler Handler for communicating with UI thread
     * @param controller HostInRecorderController object
     * @param capture  Video capture configuration
     */
    public CameraSurfaceRenderer(HostInRecorderController.CameraHandler cameraHandler,
                                 HostInRecorderController controller, HostInConstant.VideoCapture capture) {
        mCameraHandler = cameraHandler;
        mVideoCapture = capture;
        mController = controller;
        // -1 marks the camera texture as not yet created.
        mTextureId = -1;
        mFrameCount = -1;
        mIncomingSizeUpdated = false;
        // Default size, so a render started before setCameraPreviewSize still gets 360x640 and
        // 720x1280 in its config.
        mIncomingWidth = 720;
        mIncomingHeight = 1280;
        mPreviewTextureId = -1;
    }

    /**
     * Notifies the renderer that the activity is pausing.
     */
    public void notifyPausing() {
        XLog.debug("Kevin", "==notifyPausing");
        // Both SurfaceTextures and both renders are released and nulled, so the next create()
        // builds fresh ones; each draw stage checks these fields for null before using them.
        if (mSurfaceTexture != null) {
            Log.d(TAG, "renderer pausing -- releasing SurfaceTexture");
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);     // assume the GLSurfaceView EGL context is about
            mFullScreen = null;             //  to be destroyed
        }
        // -1 marks the size as unknown. A render started before the next setCameraPreviewSize
        // would get -1 for the full size and 0 (-1/2 in integer division) for the watch size.
        mIncomingWidth = -1;
        mIncomingHeight = -1;

        if (mPreviewSurfaceTexture != null) {
            mPreviewSurfaceTexture.release();
            mPreviewSurfaceTexture = null;
        }

        if (mPreviewRender != null) {
            mPreviewRender.stopRecording();
            mPreviewRender = null;
        }

        if (mEncoderRender != null) {
            mEncoderRender.stopRecording();
            mEncoderRender = null;
        }

        // Deletes the framebuffer and clears createFbo, so the next createFboTexture runs create()
        // and prepareFramebuffer again; the GL deletion needs this thread's context to be current.
        releaseFbo();
    }

    /**
     * Records the size of the incoming camera preview frames.
     * </p>
     * It's not clear whether this is guaranteed to execute before or after onSurfaceCreated(),
     * so we assume it could go either way.  (Fortunately they both run on the same thread,
     * so we at least know that they won't execute concurrently.)
     */
    public void setCameraPreviewSize(int width, int height) {
        Log.d(TAG, "setCameraPreviewSize");
        mIncomingWidth = width;
        mIncomingHeight = height;
        mIncomingSizeUpdated = true;
        // Maps x in [0,width] and y in [0,height] onto clip space [-1,1]; for 720x1280 the point
        // (360,640) lands at the center (0,0).
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0f, mIncomingWidth, 0f, mIncomingHeight, -1f, 1f);
    }

    public void setVideoSize(int video_w, int video_h) {
        mVideoWidth = video_w;
        mVideoHeight = video_h;
    }

    /**
     * Must run on the GL thread with a context current, because every texture and program it makes
     * belongs to that context; createFboTexture calls it once per framebuffer lifetime.
     */
    public void create() {
        XLog.debug("LiveCloudHostIn", "LiveCloudHostIn : ian, onSurfaceCreated()...");
        // Set up the texture blitter that will be used for on-screen display.  This
        // is *not* applied to the recording, because that uses a separate shader.
        m_b_need_updateegl = true;
        // With m_b_need_updateegl, this makes a render that is already recording call
        // updateSharedContext(null) on its next frame instead of drawing it; a render started
        // fresh just clears the flag.
        m_be_need_updateegl = true;
        mFullScreen = new FullFrameRect(new GPTexture2dProgram(GPTexture2dProgram.ProgramType.TEXTURE_EXT));
        // Create the camera texture and a SurfaceTexture on it in this EGL context,
        // then hand the SurfaceTexture to the camera handler.
        mTextureId = mFullScreen.createTextureObject();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(HostInRecorderController.CameraHandler.MSG_SET_SURFACE_TEXTURE, mSurfaceTexture));

        // The drawable, sprite and 2D program are built only if absent, so a repeat create() keeps
        // the existing ones.
        if (mRectDrawable == null) {
            mRectDrawable = new GPDrawable2d(GPDrawable2d.Prefab.RECTANGLE);
        }
        if (mRect == null) {
            mRect = new GPSprite2d(mRectDrawable);
        }
        if (mTextureProgram == null) {
            mTextureProgram = new GPTexture2dProgram(GPTexture2dProgram.ProgramType.TEXTURE_2D);
        }
        // setDrawEff must be called before this point; a later call only updates the field and
        // never reaches a preview render that is already built.
        if (mPreviewRender == null) {
            mPreviewRender = new TextureRender(1);
            mPreviewRender.setDraEff(m_draw_eff);
        }

        // The preview SurfaceTexture reports frames to this object, whose onFrameAvailable does
        // nothing, so its frames are consumed only when a drawFrame method calls updateTexImage.
        mPreviewTextureId = mFullScreen.createTextureObject();
        mPreviewSurfaceTexture = new SurfaceTexture(mPreviewTextureId);
        mPreviewSurfaceTexture.setOnFrameAvailableListener(this);

        if (mEncoderRender == null) {
            mEncoderRender = new TextureRender(2);
        }
    }

    public void stopFaceu() {
        if (mPreviewRender != null) {
            mPreviewRender.stopFaceu();
        }
    }

    public void changeFaceUID(String str_faceu_uid, String dirPath) {
        if (mPreviewRender != null) {
            mPreviewRender.updateFaceUID("", dirPath);
        }
    }

    public void changeRecordingState(boolean isRecording) {
        // 这里不处理录制事件
    }


    public SurfaceTexture getPreviewSurfaceTexture() {
        return mPreviewSurfaceTexture;
    }


    private boolean m_b_need_updateegl = false;
    private boolean m_be_need_updateegl = false;
    long m_n_ctrl_encode_fps = 0L;
    long m_ctrl_render_fps = 0L;

    // runs on GL thread
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void drawFrameForPreviewRender() {
        // The first call starts the render with a config built from the current EGL context and
        // sizes and binds it to the camera texture; that call draws nothing.
        if (mPreviewRender != null) {
            // The beauty index is pushed on every call, so setMeiyanIndex takes effect on the next
            // frame even after the render has started.
            mPreviewRender.setMeiyanIndex(m_f_meiyan_index_inner);
            if (!mPreviewRender.isRecording()) {
                mPreviewRender.setCameraSurfaceRenderer(this);
                mPreviewRender.startRecording(new TextureRender.TextureRenderConfig(mController,
                        EGL14.eglGetCurrentContext(), mIncomingWidth / m_scale_watch, mIncomingHeight / m_scale_watch, mIncomingWidth, mIncomingHeight, m_scale_dectect, mVideoWidth, mVideoHeight, m_b_use_qhface));
                mPreviewRender.setTextureId(mTextureId);
                mPreviewRender.setIsNeedMirro(videoNeedMirro);
                m_b_need_updateegl = false;
            } else {
                if (m_b_need_updateegl) {
                    mPreviewRender.updateSharedContext(null);
                    m_b_need_updateegl = false;
                } else {
                    // render camera data, skipping frames that arrive within 15 ms of the last one
                    boolean b_escape_frame = false;
                    // The first frame only records a timestamp and is drawn. With a stored 1000
                    // ms, a frame at 1010 ms is skipped (10 < 15) without moving the stamp, and
                    // one at 1016 ms is drawn and becomes the new stamp, which caps output near 66
                    // fps.
                    if (m_ctrl_render_fps == 0) {
                        m_ctrl_render_fps = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - m_ctrl_render_fps < 15) {
                            b_escape_frame = true;
                        } else {
                            m_ctrl_render_fps = System.currentTimeMillis();
                        }
                    }
                    // 处理美颜或贴纸
                    if (!b_escape_frame) {
                        mPreviewRender.frameAvailable(mSurfaceTexture);
                    }
                }
            }

        } else {
            XLog.debug("Kevin", "==mPreviewRender==null");
        }
    }

    // runs on GL thread
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void drawFrameForEncoderRender() {
        // Same flow as the preview stage, but on the preview texture and SurfaceTexture, with its
        // own update flag and throttle stamp, so a skip in one stage never skips the other.
        if (mEncoderRender != null) {
            if (!mEncoderRender.isRecording()) {
                mEncoderRender.startRecording(new TextureRender.TextureRenderConfig(mController,
                        EGL14.eglGetCurrentContext(), mIncomingWidth / m_scale_watch, mIncomingHeight / m_scale_watch, mIncomingWidth, mIncomingHeight, m_scale_dectect, mVideoWidth, mVideoHeight, m_b_use_qhface));
                // The encoder samples mPreviewTextureId directly, not the offscreen texture.
                mEncoderRender.setTextureId(mPreviewTextureId);
                mEncoderRender.setIsNeedMirro(videoNeedMirro);
                m_be_need_updateegl = false;
            } else {
                if (m_be_need_updateegl) {
                    mEncoderRender.updateSharedContext(null);
                    m_be_need_updateegl = false;
                } else {
                    // render camera data, skipping frames that arrive within 15 ms of the last one
                    boolean b_escape_frame = false;
                    if (m_n_ctrl_encode_fps == 0) {
                        m_n_ctrl_encode_fps = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - m_n_ctrl_encode_fps < 15) {
                            b_escape_frame = true;
                        } else {
                            m_n_ctrl_encode_fps = System.currentTimeMillis();
                        }
                    }
                    // 处理美颜或贴纸
                    if (!b_escape_frame) {
                        mEncoderRender.frameAvailable(mPreviewSurfaceTexture);
                    }
                }
            }

        } else {
            XLog.debug("Kevin", "==mEncoderRender==null");
        }
    }

    int count2 = 0;
    /**
     * Guards createFboTexture so that create() and prepareFramebuffer run once, until releaseFbo
     * clears it.
     */
    private AtomicBoolean createFbo = new AtomicBoolean(false);

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void drawFrame2() {
        count2++;
        // The camera stage is gated only by isMeyaning, so it keeps running while isEncoding is
        // set.
        if (mSurfaceTexture != null && mController != null && !isMeyaning) {
            mSurfaceTexture.updateTexImage();
            drawFrameForPreviewRender();
        }

        if (mPreviewSurfaceTexture == null || mController == null || isMeyaning || isEncoding) {
            return;
        }
        count++;
        if (count % 50 == 0) {
            cur3 = System.currentTimeMillis();
        }

        // draw the preview texture into the offscreen framebuffer
        mPreviewSurfaceTexture.updateTexImage();
        // Redirects drawing into the offscreen framebuffer. The transform is read after
        // updateTexImage because it describes the frame just latched.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        mPreviewSurfaceTexture.getTransformMatrix(mSTMatrix);
        // Unbinds any array buffer or vertex array that another draw in this context left bound,
        // since a bound one would change where the blitter's vertex attributes are read from.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES30.glBindVertexArray(0);
        // Draws into a fixed 360x640 region, whatever size was passed to createFboTexture.
        GLES20.glViewport(0, 0, 360, 640);
        mFullScreen.drawFrame(mPreviewTextureId, mSTMatrix);
        // Rebinding the default framebuffer keeps later draws off the offscreen target, and the
        // encoder stage runs only after the offscreen copy has been issued.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        drawFrameForEncoderRender();
    }

    /**
     * Each updateTexImage runs under the controller's preview or encode lock. Unlike drawFrame2,
     * this variant calls the preview stage even when the camera SurfaceTexture is null and never
     * checks the static flags.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void drawFrame() {
        if (mSurfaceTexture != null && mController != null) {
            synchronized (mController.paint_preview_lock) {
                mSurfaceTexture.updateTexImage();
            }
        }
        // 美颜、美型 或 3d效果处理
        drawFrameForPreviewRender();

        if (mPreviewSurfaceTexture != null) {
            if (mController != null) {
                synchronized (mController.paint_encode_lock) {
                    mPreviewSurfaceTexture.updateTexImage();
                }
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
            mPreviewSurfaceTexture.getTransformMatrix(mSTMatrix);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES30.glBindVertexArray(0);
            GLES20.glViewport(0, 0, 360, 640);
            mFullScreen.drawFrameMirro(mPreviewTextureId, mSTMatrix);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // 编码处理带美型、3D的数据
        drawFrameForEncoderRender();
    }

    long cur;
    long cur2;
    private long cur3;

    /**
     * Same stages as drawFrame, except that the camera update takes no lock; only the preview
     * update runs under paint_encode_lock.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void drawFrame3() {
        cur = System.currentTimeMillis();
        if (mSurfaceTexture != null && mController != null) {
            cur2 = System.currentTimeMillis();
            mSurfaceTexture.updateTexImage();
        }

        // 美颜、美型 或 3d效果处理
        drawFrameForPreviewRender();
        cur2 = System.currentTimeMillis();

        if (mPreviewSurfaceTexture != null) {
            if (mController != null) {
                synchronized (mController.paint_encode_lock) {
                    mPreviewSurfaceTexture.updateTexImage();
                }
            }
            count++;
            if (count % 50 == 0) {
                cur3 = System.currentTimeMillis();
            }
            // draw the preview texture into the offscreen framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
            mPreviewSurfaceTexture.getTransformMatrix(mSTMatrix);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES30.glBindVertexArray(0);
            GLES20.glViewport(0, 0, 360, 640);
            mFullScreen.drawFrameMirro(mPreviewTextureId, mSTMatrix);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // 编码处理带美型、3D的数据
        drawFrameForEncoderRender();
    }

    private void printAverageFps() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        frameNumber++;
        long period = (System.currentTimeMillis() - startTime) / 1000;
        if (period > 0) {
            int fps = (int) (frameNumber / period);
            XLog.debug(TAG, "WKCameraSurfaceRenderer, averageFps : " + fps);
        }
    }

    long current;
    long startTime;
    int frameNumber;

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    private int count = 0;
    HostInConstant.VideoCapture mVideoCapture = null;

    /**
     * Returns the offscreen color texture for the caller to sample. The first call, or the first
     * after releaseFbo, builds every GL object at width x height on the calling thread; later
     * calls ignore the arguments and return the existing id.
     */
    public int createFboTexture(int width, int height) {
        if (!createFbo.get()) {
            create();
            prepareFramebuffer(width, height);
        }
        createFbo.set(true);
        return mOffscreenTexture;
    }

    private void prepareFramebuffer(int width, int height) {
        GlUtil.checkGlError("prepareFramebuffer start");
        int[] values = new int[1];

        // Create a texture object and bind it.  This will be the color buffer.
        GLES30.glGenTextures(1, values, 0);
        GlUtil.checkGlError("glGenTextures");
        mOffscreenTexture = values[0];   // expected > 0
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, mOffscreenTexture);
        GlUtil.checkGlError("glBindTexture " + mOffscreenTexture);

        // Create texture storage.
        GLES20.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);

        // Set parameters.  We're probably using non-power-of-two dimensions, so
        // some values may not be available for use.
        GLES20.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
                GLES30.GL_NEAREST);
        GLES20.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER,
                GLES30.GL_LINEAR);
        // Clamp-to-edge on both axes, together with the filters above and no mip levels, keeps a
        // non-power-of-two texture such as 720x1280 complete under GLES 2.
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S,
                GLES30.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T,
                GLES30.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");

        // Create framebuffer object and bind it.
        GLES20.glGenFramebuffers(1, values, 0);
        GlUtil.checkGlError("glGenFramebuffers");
        mFramebuffer = values[0];    // expected > 0
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFramebuffer);
        GlUtil.checkGlError("glBindFramebuffer " + mFramebuffer);

        GLES20.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, mOffscreenTexture, 0);
        GlUtil.checkGlError("glFramebufferTexture2D");


        // See if GLES is happy with all this.
        int status = GLES20.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
        // An incomplete framebuffer throws here, before any frame is drawn into it; mFramebuffer
        // and mOffscreenTexture are already set by then, so releaseFbo can still delete them.
        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }

        // Switch back to the default framebuffer.
        GLES20.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("prepareFramebuffer done");
        // The texture is unbound last, so later texture calls on this unit cannot change the
        // offscreen storage.
        GLES20.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }

    /**
     * Acts only if a texture was made, since the field starts at 0. It deletes the texture and
     * then the framebuffer and resets the state createFboTexture checks; a second call does
     * nothing because the texture id is then -1.
     */
    private void releaseFbo() {
        int[] values = new int[1];
        if (mOffscreenTexture > 0) {
            values[0] = mOffscreenTexture;//fbo绑定的纹理id
            GLES30.glDeleteTextures(1, values, 0);
            mOffscreenTexture = -1;
            values[0] = mFramebuffer;
            GLES20.glDeleteFramebuffers(1, values, 0);
            mFramebuffer = 0;
            createFbo.set(false);
            XLog.debug("Kevin", "releaseFbo");
        }
    }

}
