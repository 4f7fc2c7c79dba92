/*
 * Renders camera OES frames through QhMakeUpApi with skin softening, face tightening and eye
 * enlarging. The constructor decodes a filter image from assets, and the native handle is created
 * from that image on the first drawOESTexture call. setFacePositions copies the face points, and
 * the three level setters store strengths that each draw reads to choose the effect mode.
 */
package com.zenvoria.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.IOException;
import java.io.InputStream;

import org.webrtc.GPFaceable;

public class GPBeautyDrawer extends GPNormalDrawer implements GPFaceable {

    /**
     * -1 means not initialized, so init is retried on every draw while it stays -1.
     */
    private int handle = -1;
    private float soften_level = 0f;// 磨皮水平
    private float tight_level = 0;// 紧致水平
    private float bigger_level = 0;// 变大眼水平
    private Bitmap img;
    protected float[] face_pts;
    protected int face_rote;

    public GPBeautyDrawer(Context context) {
        try (InputStream in = context.getAssets().open("filter.png")) {
            this.img = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.face_pts = null;
    }

    @Override
    public void setFacePositions(PointF[] fpts, float[] pts, int rote) {
        if (pts == null) {
            this.face_pts = null;
        } else {
            // The buffer is reused when the point count matches and reallocated otherwise; a null
            // pts clears it, which turns off the face-based modes.
            if (face_pts != null && face_pts.length != pts.length) {
                face_pts = null;
            }
            if (face_pts == null) {
                face_pts = new float[pts.length];
            }
            System.arraycopy(pts, 0, face_pts, 0, pts.length);
            face_rote = rote;
        }
    }

    public void setSoftenLevel(float level) {
        this.soften_level = level;
    }

    public void setTightLevel(float level) {
        this.tight_level = level;
    }

    public void setBiggerLevel(float level) {
        this.bigger_level = level;
    }

    @Override
    public void drawOESTexture(int texture, float[] cameraMatrix, int texWidth,
            int texHeight, int viewportX, int viewportY, int viewportWidth,
            int viewportHeight) {
        if (handle == -1) {
            handle = QhMakeUpApi.init(img, img.getWidth(), img.getHeight());
        }
        if (handle != -1) {
            // Softening together with tight or bigger and face points gives EFFECT_BOTH, and tight
            // or bigger with face points alone gives EFFECT_SLIM. Every other case falls back to
            // EFFECT_SOFT. E.g. soften 0.5, tight 0, bigger 0.3 with points gives EFFECT_BOTH, and
            // the same levels without points give EFFECT_SOFT.
            int work_mode = QhMakeUpApi.EFFECT_SOFT;
            if (soften_level > 0.0 && (tight_level > 0.0 || bigger_level > 0.0)
                    && face_pts != null) {
                work_mode = QhMakeUpApi.EFFECT_BOTH;
            } else if ((tight_level > 0.0 || bigger_level > 0.0)
                    && face_pts != null) {
                work_mode = QhMakeUpApi.EFFECT_SLIM;
            }
            // The soften level is passed twice, and the viewport origin is fixed at 0,0 whatever
            // viewportX and viewportY are.
            QhMakeUpApi.drawFrame(handle, texWidth, texHeight, face_rote, 0, 0,
                    viewportWidth, viewportHeight, work_mode, texture, // input
                                                                       // texture
                    FULL_RECTANGLE_BUF, FULL_RECTANGLE_TEX_BUF, cameraMatrix,
                    face_pts, soften_level, soften_level, tight_level,
                    bigger_level, 0.6f);
        }
    }

    @Override
    public void release() {
        super.release();
        // Frees the filter bitmap and drops the face points after the parent release.
        img.recycle();
        img = null;
        face_pts = null;
    }
}
