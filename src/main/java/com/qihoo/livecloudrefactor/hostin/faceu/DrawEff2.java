/*
 * Holds at most one loaded sticker effect and the drawer that paints it over the current frame at
 * the tracked face points. load swaps effects, stop detaches and frees the current one,
 * setFacePositions feeds points each frame, draw renders only while an effect is loaded, and
 * release frees the drawer's GL resources. Every public method is synchronized on the instance, so
 * a load on one thread and a draw on the render thread do not interleave.
 */
package com.qihoo.livecloudrefactor.hostin.faceu;

import android.graphics.PointF;

import com.zenvoria.drawer.GPFaceuDrawer;
import com.zenvoria.drawer.effect.GPFaceuEffect;

import java.io.File;

import logger.XLog;

/**
 * 贴纸：GPFaceuEffect 读贴纸目录（config 和它列出的帧图，或 image.png 面具），
 * GPFaceuDrawer 在 GL 线程上按人脸点把它画在当前帧上。
 */
public class DrawEff2 {
    private static final String TAG = "DrawEff2";

    private final GPFaceuDrawer mDrawer = new GPFaceuDrawer();
    private GPFaceuEffect mEffect;

    public synchronized boolean load(String dirPath) {
        GPFaceuEffect effect = new GPFaceuEffect();
        // The second argument is true when the folder contains image.png. A failed load returns
        // false and leaves the current effect in place.
        if (!effect.loadEffect(dirPath, new File(dirPath, "image.png").isFile())) {
            XLog.debug(TAG, "faceu not loaded: " + dirPath);
            return false;
        }
        // The old effect is released only after the new one has loaded.
        stop();
        mEffect = effect;
        mDrawer.setEffect(effect);
        return true;
    }

    public synchronized void stop() {
        // The drawer lets go of the effect before the effect is released.
        mDrawer.setEffect(null);
        if (mEffect != null) {
            mEffect.release();
            mEffect = null;
        }
    }

    /** 人脸关键点（画面坐标，y 向下），null 为没有人脸 */
    public synchronized void setFacePositions(PointF[] points) {
        mDrawer.setFacePositions(points, null, 0);
    }

    /** 画在当前 framebuffer 上（width x height） */
    public synchronized void draw(int width, int height) {
        if (mEffect != null) {
            mDrawer.drawOESTexture(0, null, width, height, 0, 0, width, height);
        }
    }

    /** GL 线程结束前：释放绘制用的 GL 资源，贴纸留着 */
    public synchronized void release() {
        mDrawer.release();
    }
}
