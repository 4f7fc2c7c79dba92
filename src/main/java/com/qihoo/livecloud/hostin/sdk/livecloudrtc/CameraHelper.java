/*
 * Finds the first camera with a given facing, opens it, and works out how far its preview must
 * turn to look upright at the current screen rotation.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

/**
 * 按朝向（CameraInfo.CAMERA_FACING_BACK / FRONT）找、开摄像头，算预览的显示角度
 */
public class CameraHelper {

    public boolean hasFrontCamera() {
        return findCamera(CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    /** 打开该朝向的摄像头；没有或打不开时为 null */
    public Camera openCamera(int facing) {
        int id = findCamera(facing);
        if (id < 0) {
            return null;
        }
        try {
            return Camera.open(id);
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera is in use or fails to connect;
            // that case is logged and mapped to null.
            GPLog.GPLOG(getClass(), "openCamera " + facing + " failed: " + e);
            return null;
        }
    }

    /** 预览画面随屏幕方向要转的角度 */
    public int getCameraDisplayOrientation(Activity activity, int facing) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        CameraInfo info = new CameraInfo();
        // A camera with this facing is expected to exist, since findCamera's index goes straight
        // to getCameraInfo.
        Camera.getCameraInfo(findCamera(facing), info);
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the screen at 90 gives (360 - 0) % 360 = 0; at
            // rotation 0 it gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360; // 前置镜像
        }
        // Example: a back sensor at 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private int findCamera(int facing) {
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
