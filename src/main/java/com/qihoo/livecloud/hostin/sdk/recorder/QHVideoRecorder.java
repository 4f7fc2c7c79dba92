/*
 * Opens an Android camera preview in NV21 and passes each preview frame first to the local render
 * callback and then to the Zego video source, reusing two fixed callback buffers. The view must be
 * set before preview, which reads mView once; the callback and the video source are read on every
 * frame and can change at any time. switchCamera flips the wanted facing and reopens the camera,
 * and destroy releases it, after which preview can open a camera again.
 */
package com.qihoo.livecloud.hostin.sdk.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudVideoSourceForZego;
import com.qihoo.livecloud.tools.Logger;

/**
 * SDK 内的摄像头采集：预览回调的每一帧 NV21 交给本地渲染回调，并送进视频源（推流）
 */
public class QHVideoRecorder implements Camera.PreviewCallback {
    private static final String TAG = "LiveCloudHostIn";

    private QHLiveCloudVideoSourceForZego mVideoSource;
    private QHLocalVideoRenderCallback mLocalVideoCallback;
    private View mView;
    private Camera mCamera;
    /**
     * The facing the next preview call looks for.
     */
    private boolean mFrontCamera = true;
    /**
     * Set by preview from the camera's actual preview size and orientation, and read by
     * onPreviewFrame for every frame.
     */
    private int mWidth;
    private int mHeight;
    private int mRotation;

    public QHVideoRecorder(Context context) {
    }

    public void setVideoSource(QHLiveCloudVideoSourceForZego videoSource) {
        mVideoSource = videoSource;
    }

    public void setLocalVideoCallback(QHLocalVideoRenderCallback callback) {
        mLocalVideoCallback = callback;
    }

    /** 预览显示在这个 view 上（SurfaceView 类），否则只采集不显示 */
    public void initGLSurfaceView(View view) {
        mView = view;
    }

    public void preview() {
        if (mCamera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Scans from the highest index down and opens the first camera whose facing matches.
            // Index 0 is accepted whatever its facing, so camera 0 is used when nothing matches.
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0 && mCamera == null; i--) {
                Camera.getCameraInfo(i, info);
                if (i == 0 || (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == mFrontCamera) {
                    mCamera = Camera.open(i);
                    // The camera's mounting orientation, passed to the video source as the frame
                    // rotation.
                    mRotation = info.orientation;
                }
            }
            if (mCamera == null) {
                Logger.e(TAG, "QHVideoRecorder, no camera");
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            // Read back after setParameters, so the frame and buffer sizes follow the size the
            // camera actually uses.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mWidth = size.width;
            mHeight = size.height;
            if (mView instanceof SurfaceView) {
                mCamera.setPreviewDisplay(((SurfaceView) mView).getHolder());
            } else {
                // With no SurfaceView, the preview runs on a throwaway texture: frames are still
                // delivered but nothing is shown.
                mCamera.setPreviewTexture(new SurfaceTexture(0));
            }
            for (int i = 0; i < 2; i++) {
                // NV21 uses 12 bits per pixel, so a 640x480 preview gets two buffers of 460800
                // bytes each.
                mCamera.addCallbackBuffer(new byte[mWidth * mHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
            }
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.e(TAG, "QHVideoRecorder, preview failed: " + e);
            // Any failure releases a partly opened camera and leaves mCamera null.
            destroy();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mLocalVideoCallback != null) {
            mLocalVideoCallback.onFrameAvailable(data, mWidth, mHeight);
        }
        if (mVideoSource != null) {
            mVideoSource.deliverFrame(data, mWidth, mHeight, 0, 0, 0, 0, mRotation, SystemClock.elapsedRealtime(), QHLiveCloudConstant.VideoFormat.NV21);
        }
        // The array goes back to the camera after both consumers return, and the camera then
        // overwrites it. A consumer that keeps the data must copy it first.
        camera.addCallbackBuffer(data);
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
        // Reopens only if a camera was open; otherwise the new facing takes effect at the next
        // preview.
        if (mCamera != null) {
            destroy();
            preview();
        }
    }

    public void destroy() {
        if (mCamera != null) {
            // The callback is detached before stopping, so no frame arrives for a released camera.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
