// Stand-in for org.webrtc.SurfaceTextureHelper of the private WebRTC build: a SurfaceTexture on an OES texture of
// its own, whose frames reach the listener on the helper's thread, one at a time: the next frame waits until the
// listener returns the one it holds (returnTextureFrame). dispose() ends the helper: its thread stops and its texture
// is released once the listener has returned the frame it holds; no frame reaches the listener after that.
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final Handler handler;
    private final int oesTextureId;
    private final SurfaceTexture surfaceTexture;
    private OnTextureFrameAvailableListener listener;
    private boolean frameHeld;
    private boolean framePending;
    private boolean quitting;

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    /**
     * This stub ignores sharedContext and makes no EGL context. WebRTC's helper makes one on its
     * own thread, sharing sharedContext, before it creates the texture.
     */
    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        oesTextureId = texture[0];
        surfaceTexture = new SurfaceTexture(oesTextureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                framePending = true;
                deliver();
            }
        }, handler);
    }

    public void startListening(final OnTextureFrameAvailableListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceTextureHelper.this.listener = listener;
                deliver();
            }
        });
    }

    public void stopListening() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener = null;
            }
        });
    }

    public void returnTextureFrame() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                frameHeld = false;
                if (quitting) {
                    release();
                } else {
                    deliver();
                }
            }
        });
    }

    public void dispose() {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                quitting = true;
                if (!frameHeld) {
                    release();
                }
            }
        });
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** on the helper's thread: the newest frame to the listener, unless it still holds one */
    private void deliver() {
        if (quitting || listener == null || frameHeld || !framePending) {
            return;
        }
        framePending = false;
        frameHeld = true;
        surfaceTexture.updateTexImage();
        float[] transformMatrix = new float[16];
        surfaceTexture.getTransformMatrix(transformMatrix);
        listener.onTextureFrameAvailable(oesTextureId, transformMatrix, surfaceTexture.getTimestamp());
    }

    /** on the helper's thread: the texture and the SurfaceTexture go, and the thread ends */
    private void release() {
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
        handler.getLooper().quit();
    }
}
