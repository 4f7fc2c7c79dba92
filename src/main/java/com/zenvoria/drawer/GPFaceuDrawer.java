/*
 * Draws face-sticker effects over a camera frame with OpenGL ES 2.0. Each OES draw lazily creates
 * the texture program, rectangle and sprite, and then, once face points and an effect are both
 * set, either renders one full-frame mask bitmap or places each of the effect's animated textures
 * relative to eye, nose or lip landmarks, scaled by eye distance and rotated along the eye line.
 * The frame index and finish flag for each texture live in effectStates, which setEffect resets.
 * When every texture has wrapped at least once, the listener's onPlayEnd is called. YUV and RGB
 * inputs draw nothing.
 */
package com.zenvoria.drawer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Environment;

import com.zenvoria.drawer.effect.GPFaceuEffect;
import com.bralefen.jni.FacePoints;
import com.qihoo.livecloud.gp.recorder.GPDrawable2d;
import com.qihoo.livecloud.gp.recorder.GPSprite2d;
import com.qihoo.livecloud.gp.recorder.GPTexture2dProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.webrtc.GPDrawer;

public class GPFaceuDrawer extends GPDrawer {

    private GPTexture2dProgram texture2dProgram;
    private GPDrawable2d drawable2d;
    private GPSprite2d sprite2d;
    /**
     * Rebuilt on each draw as an orthographic projection of the texture's pixel size, with the
     * origin at bottom-left.
     */
    private float[] displayProjectionMatrix = new float[16];

    private int write = 0;
    /**
     * Chooses between two sets of landmark indices in drawEffect and is passed on to the mask's
     * getTextureBitmap.
     */
    private boolean is95 = true;

    @Override
    public void drawYUVTexture(int[] textures, float[] cameraMatrix,
            int texWidth, int texHeight, int viewportX, int viewportY,
            int viewportWidth, int viewportHeight) {

    }

    @Override
    public void drawRGBTexture(int texture, float[] cameraMatrix, int texWidth,
            int texHeight, int viewportX, int viewportY, int viewportWidth,
            int viewportHeight) {
    }

    @Override
    public void drawOESTexture(int texture, float[] cameraMatrix, int texWidth,
            int texHeight, int viewportX, int viewportY, int viewportWidth,
            int viewportHeight) {
        if (texture2dProgram == null) {
            texture2dProgram =
                    new GPTexture2dProgram(
                            GPTexture2dProgram.ProgramType.TEXTURE_2D);
        }
        if (drawable2d == null) {
            drawable2d = new GPDrawable2d(GPDrawable2d.Prefab.RECTANGLE);
        }
        if (sprite2d == null) {
            sprite2d = new GPSprite2d(drawable2d);
        }
        // Nothing is drawn until both face points and an effect are set.
        if (face_fpts != null && effect != null) {
            if (effect.isMask()) {
                drawMask(texWidth, texHeight);
            } else {
                drawEffect(texWidth, texHeight);
            }
        }
    }

    private void drawMask(int texWidth, int texHeight) {
        Bitmap textureBitmap =
                effect.getTextureBitmap(face_fpts, texWidth, texHeight, is95);

        Matrix.orthoM(displayProjectionMatrix, 0, 0, texWidth, 0, texHeight,
                -1, 1);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Straight alpha blending for the mask bitmap, whereas drawEffect uses GL_ONE as the
        // source factor.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 生成纹理
        int[] textures = new int[1];
        // The texture is created, filled and deleted within this call, so no texture stays
        // allocated between frames.
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // 关联bitmap
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);

        // The sprite covers the whole frame, scaled to the texture size and centred, e.g. 720x1280
        // places it at 360,640.
        sprite2d.setScale(texWidth, texHeight);
        sprite2d.setPosition(texWidth / 2, texHeight / 2);
        sprite2d.setTexture(textures[0]);
        sprite2d.setRotation(0);
        sprite2d.draw(texture2dProgram, displayProjectionMatrix);

        // 清除纹理
        GLES20.glDeleteTextures(1, textures, 0);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Flips each point horizontally in place, e.g. x 100 at width 720 becomes 620.
     */
    private void Mirror(PointF[] fpts, int width) {
        for (int i = 0; i < fpts.length; i++) {
            fpts[i].x = width - fpts[i].x;
        }
    }

    /**
     * Writes the bitmap as PNG at quality 100 under the external storage root, and an IOException
     * goes to the caller.
     */
    private void writeToFile(Bitmap bitmap, String file) throws IOException {
        File bitmapFile =
                new File(Environment.getExternalStorageDirectory(), file);
        FileOutputStream out = new FileOutputStream(bitmapFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
    }

    private void drawEffect(int texWidth, int texHeight) {

        Matrix.orthoM(displayProjectionMatrix, 0, 0, texWidth, 0, texHeight,
                -1, 1);

        int textureNum = effect.getTextureBitmapCount();// 纹理个数
        int left_eye = is95 ? 39 : 77;
        int right_eye = is95 ? 57 : 74;
        int nose = is95 ? 69 : 46;

        int top_lip = is95 ? 78 : 87;
        // 眼睛、鼻子的中点放在副本里：设下的人脸点逐帧重画也不变
        PointF[] face_fpts = this.face_fpts.clone();
        if (is95) {
            // Each landmark is replaced by a new PointF at the midpoint of two points, e.g.
            // (100,200) and (140,210) give (120,205). Because the clone is shallow, editing the
            // PointF objects in place would also change this.face_fpts.
            face_fpts[39] = new PointF((face_fpts[39].x + face_fpts[45].x) / 2,
                    (face_fpts[39].y + face_fpts[45].y) / 2);
            face_fpts[57] = new PointF((face_fpts[51].x + face_fpts[57].x) / 2,
                    (face_fpts[51].y + face_fpts[57].y) / 2);
            face_fpts[69] = new PointF((face_fpts[66].x + face_fpts[71].x) / 2,
                    (face_fpts[66].y + face_fpts[71].y) / 2);
        }


        GLES20.glEnable(GLES20.GL_BLEND);
        // Blending with source factor ONE, as used for premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 生成纹理
        int[] textures = new int[textureNum];
        // One texture name per effect texture, all deleted after the loop.
        GLES20.glGenTextures(textureNum, textures, 0);

        
        // 两眼距离
        float eyeDistance = (float) Math.sqrt(
                (face_fpts[right_eye].x - face_fpts[left_eye].x)
                * (face_fpts[right_eye].x - face_fpts[left_eye].x)
                + (face_fpts[right_eye].y - face_fpts[left_eye].y)
                        * (face_fpts[right_eye].y - face_fpts[left_eye].y));
        // 通过左右眼角点的坐标计算出需要图片旋转的角度
        float rote =
                (float) -(180 * Math
                        .atan((face_fpts[left_eye].y - face_fpts[right_eye].y)/ (face_fpts[left_eye].x - face_fpts[right_eye].x))
                        / Math.PI);
        // 遍历每一张图片 ，每个动画独立的播放
        for (int i = 0; i < textureNum; i++) {
            // 获得当前需要显示的图片
            Bitmap textureBitmap = effect.getTextureBitmap(i,effectStates[i].frameIndex);
            
            // A missing frame image still advances that texture's animation so it keeps its
            // timing.
            if (null == textureBitmap) {
                turnFrame(i);
                continue;
            }
            int midType = effect.getTextureMidType(i);

            // 纹理距中心点的偏差x和偏差y
            float midX = effect.getTextureX(i);
            float midY = effect.getTextureY(i);
            // 纹理原尺寸
            float textureWidth = effect.getTextureWidth(i);
            float textureHeight = effect.getTextureHeight(i);
            float dX = 0f;// 最终图片的中心点偏移x
            float dY = 0f;// 最终图片的中心点偏移y
            // midType picks the anchor: 0 is the eye midpoint, 1 the nose and 3 the top lip, with
            // y flipped to texHeight minus the point's y to match the bottom-origin projection. 2
            // uses the texture's own midpoint offset, e.g. width 200 with mid 80 gives dX 60. Any
            // other value returns from the method at once.
            switch (midType) {
            case 0:
                dX = (face_fpts[right_eye].x + face_fpts[left_eye].x) / 2;
                dY = texHeight
                        - (face_fpts[right_eye].y + face_fpts[left_eye].y) / 2;
                break;
            case 1:
                dX = face_fpts[nose].x;
                dY = texHeight - face_fpts[nose].y;
                break;
            case 2:
                dX = (textureWidth - effect.getTextureMidX(i))
                        / 2;
                dY = (textureHeight - effect.getTextureMidY(i))
                        / 2;
                break;
            case 3:
                dX = face_fpts[top_lip].x;
                dY = texHeight - face_fpts[top_lip].y;
                break;
            default:
                return;
            }
            int scaleType = effect.getTextureScaleType(i);
            float scaleRatio = 1;
            switch (scaleType) {
            default:
                // eyeDistance is the Euclidean distance between the two eye points. The default
                // type divides it by the effect's ratio, e.g. distance 120 and ratio 60 give 2,
                // while type 1 uses the ratio as it is.
                scaleRatio = eyeDistance
                        / effect.getTextureScaleRation(i);
                break;
            case 1:
                scaleRatio = effect.getTextureScaleRation(i);
                break;
            }
            switch (midType) {
            case 2:// 当图片位置是自定义的时候，直接计算出图片中心点的偏移x和偏移y中心点与脸的偏移量需要相应的放大（图片的相对位置放大了）
                // The custom offset grows with twice the scale, e.g. dX 60 with ratio 1.5 becomes
                // 180.
                dX *= (scaleRatio * 2);
                dY *= (scaleRatio * 2);
                break;
            default:
                // Zero offsets are nudged to a tiny non-zero value, so TransformPonits never
                // receives an exact zero.
                if (midY == 0) {
                    midY = 0.0000001f;
                }
                if (midX == 0) {
                    midX = 0.0000001f;
                }
                float[] XY = FacePoints.TransformPonits(dX, dY, textureWidth,
                        textureHeight, midX, midY // center0
                        , rote, scaleRatio, 1);// x';y';
                // A null result leaves the anchor point unchanged.
                if (XY != null) {
                    dX = XY[0];
                    dY = XY[1];
                }
                break;
            }

            float finalRote = 0f;
            // Radius type 1 uses a fixed angle from the effect, and other types use rote,
            // -180/π·atan(dy/dx) of the eye line, e.g. dy equal to dx gives -45 degrees.
            switch (effect.getTextureRadiusType(i)) {
            default:
                finalRote = rote;
                break;
            case 1:
                finalRote = effect.getTextureRadius(i);
                break;
            }


            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // 将该纹理图片关联到纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
            // 计算该张纹理的贴图尺寸
            if (scaleType == 1) {
                // Scale type 1 draws at twice the scaled size, e.g. 100x50 at ratio 2 becomes
                // 400x200, and other types draw at 200x100.
                sprite2d.setScale(textureWidth * scaleRatio * 2.0f,
                        textureHeight * scaleRatio * 2.0f);
            } else {
                sprite2d.setScale(textureWidth * scaleRatio * 1.0f,
                        textureHeight * scaleRatio * 1.0f);
            }
            sprite2d.setPosition(dX, dY);
            sprite2d.setTexture(textures[i]);
            sprite2d.setRotation(finalRote);
            sprite2d.draw(texture2dProgram, displayProjectionMatrix);

            // The frame is advanced only after drawing, so the first draw shows frame 0.
            turnFrame(i);
        }


        // 清除纹理
        GLES20.glDeleteTextures(textureNum, textures, 0);

        GLES20.glDisable(GLES20.GL_BLEND);

        // isOver stays true until resetPlayState, so onPlayEnd is also called on every later frame
        // while all flags remain set.
        if (isPlayOver(textureNum) && listener != null) {
            listener.onPlayEnd();
        }
    }

    private PointF[] face_fpts;
    private GPFaceuEffect effect;

    @Override
    public void setFacePositions(PointF[] fpts, float[] floatPoints, int rote) {
        if (fpts == null) {
            this.face_fpts = null;
        } else {
            // The array is reused when the lengths match. System.arraycopy copies PointF
            // references, so later changes to the caller's points show here, and floatPoints and
            // rote are ignored.
            if (face_fpts != null && face_fpts.length != fpts.length) {
                face_fpts = null;
            }
            if (face_fpts == null) {
                face_fpts = new PointF[fpts.length];
            }
            System.arraycopy(fpts, 0, face_fpts, 0, fpts.length);
        }
    }

    public void setEffect(GPFaceuEffect effect) {
        this.effect = effect;
        // Play state is reset for the new effect before the next draw reads effectStates.
        resetPlayState();
    }

    public void resetPlayState() {
        // Masks have no per-texture animation, so there is nothing to reset.
        if (effect == null || effect.isMask()) {
            return;
        }
        // Grows the array to the texture count and keeps existing states, e.g. 12 textures grow it
        // from 10 to 12.
        if (effectStates.length < effect.getTextureBitmapCount()) {
            effectStates = Arrays.copyOf(effectStates, effect.getTextureBitmapCount());
        }
        for (int i = 0; i < effect.getTextureBitmapCount(); i++) {
            // Existing states keep their frameIndex, so animations continue from where they were,
            // and only isOver is cleared.
            if (effectStates[i]==null) {
                effectStates[i] = new EffectState();
                effectStates[i].frameIndex=0;
            }
            effectStates[i].isOver=false;
        }
    }
    
    private class EffectState{
        int frameIndex=0;//当前播放的动画帧
        boolean isOver=false;//当前动画是否播放完成
    }
    /**
     * Room for 10 textures, each slot null until resetPlayState fills it.
     */
    private EffectState[] effectStates=new EffectState[10];

    /**
     * Wraps to 0 and marks the texture over, e.g. with 3 frames it goes 0, 1, 2 and then 0 with
     * isOver true.
     */
    private void turnFrame(int index) {
        effectStates[index].frameIndex++;
        if (effectStates[index].frameIndex >= effect
                .getFrameCount(index)) {
            effectStates[index].frameIndex = 0;
            effectStates[index].isOver=true;
        }
    }
    /**
     * True only when the first count states are all over, and count 0 gives true.
     */
    private boolean isPlayOver(int count){
          for (int i = 0; i < count; i++) {
              if (!effectStates[i].isOver) {
                  return false;
              }
          }
          return true;
      }
    private GPFaceuDrawerListener listener;

    public interface GPFaceuDrawerListener {
        public void onPlayEnd();
    }

    public void setListener(GPFaceuDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the GL helpers, and the next OES draw recreates them lazily; effect, face points and
     * listener are kept.
     */
    @Override
    public void release() {
        sprite2d = null;
        drawable2d = null;
        if (texture2dProgram != null) {
            texture2dProgram.release();
        }
        texture2dProgram = null;
    }
}
