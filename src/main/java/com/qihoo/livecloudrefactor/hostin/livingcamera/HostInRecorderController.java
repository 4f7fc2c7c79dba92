/*
 * Single shared controller for the camera and the GPU path that carries its frames. It opens a
 * camera, waits for CameraHandler to deliver the renderer's SurfaceTexture on the main thread, and
 * then starts preview into it. The caller's GL thread asks for an offscreen texture and calls
 * drawFrame to have CameraSurfaceRenderer copy the newest frame into it. It also forwards sticker
 * and face detection switches to the renderer, and exposes the encoder listener and detection flag
 * that TextureRender reads on its own thread. resumeCamera and handleSetSurfaceTexture may come in
 * either order, since startPreview waits until both a camera and a texture exist.
 */
package com.qihoo.livecloudrefactor.hostin.livingcamera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.qihoo.livecloudrefactor.hostin.faceu.DrawEff2;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.VideoSourceListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import logger.XLog;

/**
 * GPU 采集：管相机，相机帧经 CameraSurfaceRenderer 画进给 Unity 的离屏纹理，并送编码（VideoSourceListener）；
 * 美颜、贴纸和人脸检测在它的 TextureRender 里做。
 */
public class HostInRecorderController {
    private static final String TAG = "HostInRecorderController";
    /**
     * Encoder picture size given to the renderer, portrait 360x640.
     */
    private static final int VIDEO_WIDTH = 360;
    private static final int VIDEO_HEIGHT = 640;

    /**
     * Cleared by destroy, so the next getInstance builds a fresh controller.
     */
    private static HostInRecorderController instance;

    /**
     * TextureRender draws preview frames under paint_preview_lock and encoder frames under
     * paint_encode_lock.
     */
    public final Object paint_preview_lock = new Object();
    public final Object paint_encode_lock = new Object();

    private final Activity mActivity;
    private final CameraHandler mCameraHandler;
    private final CameraSurfaceRenderer mRenderer;
    private final DrawEff2 mDrawEff = new DrawEff2();
    private Camera mCamera;
    private SurfaceTexture mCameraTexture;
    // 相机帧竖屏的宽高
    private int mCameraWidth = 720;
    /**
     * Defaults used until resumeCamera reads the real preview size.
     */
    private int mCameraHeight = 1280;
    /**
     * Volatile because TextureRender reads the listener and the detection flag on its render
     * thread.
     */
    private volatile VideoSourceListener mVideoSourceListener;
    private volatile boolean mDetectFace;

    public static synchronized HostInRecorderController getInstance(Activity activity) {
        // The first call's activity is kept; later calls return the existing controller whatever
        // activity they pass.
        if (instance == null) {
            instance = new HostInRecorderController(activity);
        }
        return instance;
    }

    private HostInRecorderController(Activity activity) {
        mActivity = activity;
        mCameraHandler = new CameraHandler(this);
        mRenderer = new CameraSurfaceRenderer(mCameraHandler, this, HostInConstant.CURR_VIDEO_CAPTURE);
        mRenderer.setDrawEff(mDrawEff);
        mRenderer.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
    }

    /** 打开相机（有前置用前置） */
    public void resumeCamera() {
        // A second call while a camera is held does nothing.
        if (mCamera != null) {
            return;
        }
        // 倒着找前置：没有前置时 info 留下的正是 0 号相机的
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // If open fails, the error is logged and mCamera stays null, so startPreview later does
        // nothing.
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            XLog.error(TAG, e);
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // 1280x720 is chosen only when listed; otherwise the camera's current preview size stays.
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (size.width == 1280 && size.height == 720) {
                params.setPreviewSize(size.width, size.height);
            }
        }
        mCamera.setParameters(params);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // Preview sizes are landscape, so width and height swap into portrait: 1280x720 gives
        // mCameraWidth 720 and mCameraHeight 1280.
        mCameraWidth = size.height;
        mCameraHeight = size.width;
        mRenderer.setCameraPreviewSize(mCameraWidth, mCameraHeight);

        // Rotation constants 0 to 3 times 90 give degrees. Example: a front camera with
        // orientation 270 at rotation 0 gives (360 - 270) % 360 = 90; a back camera with
        // orientation 90 at rotation 1 (90 degrees) gives (90 - 90 + 360) % 360 = 0.
        int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
        XLog.debug(TAG, "camera " + cameraId + " open, " + mCameraWidth + "x" + mCameraHeight);
    }

    /** 相机开始往渲染器的 SurfaceTexture 出帧 */
    public void startCameraRecorder() {
        // The renderer is switched on first; preview itself starts only once the SurfaceTexture
        // has also arrived.
        mRenderer.changeRecordingState(true);
        startPreview();
    }

    public void releaseCamera() {
        // With no camera open, only the renderer's recording state changes.
        mRenderer.changeRecordingState(false);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            XLog.debug(TAG, "camera released");
        }
    }

    public void destroy() {
        // Pending SurfaceTexture messages are dropped after the camera goes, so a late message
        // cannot restart preview.
        releaseCamera();
        mCameraHandler.removeCallbacksAndMessages(null);
        mRenderer.notifyPausing();
        mDrawEff.stop();
        mVideoSourceListener = null;
        // Same monitor as the static synchronized getInstance; the singleton is cleared only if it
        // is still this instance.
        synchronized (HostInRecorderController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** 在调用者的 GL 线程上：给 Unity 的离屏纹理 id */
    public int getOffScreenTexture(int width, int height) {
        // The current portrait camera size is passed before the texture is made, so the renderer
        // uses the size of the camera opened last.
        mRenderer.setCameraPreviewSize(mCameraWidth, mCameraHeight);
        return mRenderer.createFboTexture(width, height);
    }

    /** 在调用者的 GL 线程上：把相机最新的一帧画进离屏纹理 */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void drawFrame() {
        mRenderer.drawFrame();
    }

    public void releaseOffscreen() {
        // Drops a pending SurfaceTexture handoff and stops preview but keeps the camera open;
        // clearing the texture makes startPreview wait for a new one.
        mCameraHandler.removeMessages(CameraHandler.MSG_SET_SURFACE_TEXTURE);
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mCameraTexture = null;
        mRenderer.notifyPausing();
    }

    public void openFaceu(String faceuId, String dirPath) {
        mRenderer.changeFaceUID(faceuId, dirPath);
    }

    public void stopFaceu() {
        mRenderer.stopFaceu();
    }

    public void startDetectFace() {
        // TextureRender reads the flag on each preview frame, so detection switches on with the
        // next frame.
        mDetectFace = true;
        mRenderer.setUseQhface(true);
    }

    public int stopDetectFace() {
        mDetectFace = false;
        mRenderer.setUseQhface(false);
        // Always returns 0.
        return 0;
    }

    boolean isDetectFace() {
        return mDetectFace;
    }

    public void setVideoSourceListener(VideoSourceListener listener) {
        mVideoSourceListener = listener;
    }

    VideoSourceListener getVideoSourceListener() {
        return mVideoSourceListener;
    }

    private void handleSetSurfaceTexture(SurfaceTexture st) {
        mCameraTexture = st;
        // Starts preview now if a camera is already open; otherwise resumeCamera and
        // startCameraRecorder start it later.
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || mCameraTexture == null) {
            return;
        }
        try {
            // Stopping first lets the preview target be replaced before startPreview runs again.
            mCamera.stopPreview();
            mCamera.setPreviewTexture(mCameraTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            // An IOException from setPreviewTexture is logged and preview stays stopped.
            XLog.error(TAG, e);
        }
    }

    /**
     * 主线程上：渲染器建好相机的 SurfaceTexture 后发来（what 0，obj 为 SurfaceTexture）
     */
    public static class CameraHandler extends Handler {
        static final int MSG_SET_SURFACE_TEXTURE = 0;

        private final WeakReference<HostInRecorderController> mWeakController;

        CameraHandler(HostInRecorderController controller) {
            // Bound to the main looper, so handleSetSurfaceTexture and the preview calls it makes
            // run on the main thread.
            super(Looper.getMainLooper());
            // The weak reference lets the controller be collected while messages are still queued.
            mWeakController = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            HostInRecorderController controller = mWeakController.get();
            // Messages that arrive after the controller is gone, or with any other what, are
            // ignored.
            if (controller != null && msg.what == MSG_SET_SURFACE_TEXTURE) {
                controller.handleSetSurfaceTexture((SurfaceTexture) msg.obj);
            }
        }
    }
}
