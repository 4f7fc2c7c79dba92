/*
 * Exposes a SurfaceTexture built on the manager's EGL context and forwards each frame drawn into
 * it to the manager as an OES texture plus a crop rectangle. The constructor sorts the given size
 * into one of three aspect classes and picks a fixed preview size for that class. initOutputSize
 * and initOffset then derive render and output sizes from the orientation and centre the output
 * inside the render area. Listening begins inside the constructor, so frames can arrive once it
 * returns.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

import org.webrtc.SurfaceTextureHelper;

public class GPExSurfaceTexture implements SurfaceTextureHelper.OnTextureFrameAvailableListener,GPReleaseAble{

    private GPWebRtcManager rtcManager;
    private SurfaceTextureHelper textureHelper;
    private int orientation;
    private int renderWidth;
    private int renderHeight;
    private int outputWidth;
    private int outputHeight;
    private float intputRatio;
    private int previewWidth;
    private int previewHeight;
    private int offSetX;
    private int offSetY;
    private static final int SIXTEEN_BY_NINE_TYPE = 0;
    private static final int ONE_BY_ONE_TYPE = 1;
    private static final int FOUR_BY_THREE_TYPE = 2;
    private int inputType = 0;
    private int outputType = 0;

    public GPExSurfaceTexture(GPWebRtcManager manager, int previewWidth, int previewHeight, int orientation) {
        this.rtcManager = manager;
        this.textureHelper = SurfaceTextureHelper.create("GPExSurfaceTexture", manager.getEGLContext().getEglBaseContext());
        this.textureHelper.startListening(this);
        this.orientation = orientation;
        // Only the aspect of the given size is kept. getRatio floors long/short to one decimal, so
        // 1920x1080 gives 1.7 (16:9) and 640x480 gives 1.3 (4:3), while an unmatched value such as
        // 1.5 falls back to 16:9.
        int rw = Math.max(previewWidth, previewHeight);
        int rh = Math.min(previewWidth, previewHeight);
        this.intputRatio = GPTools.getRatio(rw, rh);
        if(GPTools.equals(intputRatio, 1)){
            inputType = ONE_BY_ONE_TYPE;
        }
        else if(GPTools.equals(intputRatio, (float)1.7)){
            inputType = SIXTEEN_BY_NINE_TYPE;
        }
        else if(GPTools.equals(intputRatio, (float)1.3)){
            inputType = FOUR_BY_THREE_TYPE;
        }
        else{
            inputType = SIXTEEN_BY_NINE_TYPE;
        }
        if(inputType == FOUR_BY_THREE_TYPE){
            // Fixed at 1280x960 for 4:3 and at 1280x720 for every other class, 1:1 included.
            this.previewWidth = 1280;
            this.previewHeight = 960;
        }
        else{
            this.previewWidth = 1280;
            this.previewHeight = 720;
        }
        initOutputSize();
    }

    private void initOutputSize(){
        // For 0 and 180 the render size keeps the preview order and the manager's output width and
        // height are swapped. For 90 and 270 the render size is swapped instead, and any other
        // value leaves all four at zero.
        switch (orientation)
        {
            case 0:
            case 180:
                renderWidth = previewWidth;
                renderHeight = previewHeight;
                outputWidth = rtcManager.getOutputHeight();
                outputHeight = rtcManager.getOutputWidth();
                break;
            case 90:
            case 270:
                renderWidth = previewHeight;
                renderHeight = previewWidth;
                outputWidth = rtcManager.getOutputWidth();
                outputHeight = rtcManager.getOutputHeight();
                break;
            default:
                break;
        }
        float rr = GPTools.getRatio(outputWidth, outputHeight);
        if(GPTools.equals(rr, 1)){
            outputType = ONE_BY_ONE_TYPE;
        }
        else if(GPTools.equals(rr, (float)1.7)){
            outputType = SIXTEEN_BY_NINE_TYPE;
        }
        else if(GPTools.equals(rr, (float)1.3)){
            outputType = FOUR_BY_THREE_TYPE;
        }
        else{
            outputType = SIXTEEN_BY_NINE_TYPE;
        }
        initOffset(outputType == inputType);
    }

    private void initOffset(boolean ratioIsEqual){
        if(ratioIsEqual){
            offSetX = 0;
            offSetY = 0;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", Offsety = " + offSetY);
        }
        else{
            int iw;
            int ih;
            // Lays the render size out like the output, then centres it. For example, orientation
            // 90 with render 720x1280 and output 480x480 gives iw=720 and ih=1280, so offSetX=120
            // and offSetY=400.
            if(outputWidth > outputHeight)
            {
                iw = Math.max(renderWidth, renderHeight);
                ih = Math.min(renderWidth, renderHeight);
            }
            else
            {
                iw = Math.min(renderWidth, renderHeight);
                ih = Math.max(renderWidth, renderHeight);
            }
            offSetX = (iw - outputWidth) / 2;
            offSetY = (ih - outputHeight) / 2;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", Offsety = " + offSetY);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.textureHelper.getSurfaceTexture();
    }

    @Override
    public void release() {
        // Nulling the helper makes later frame callbacks skip returnTextureFrame.
        this.textureHelper.stopListening();
        this.textureHelper.dispose();
        this.textureHelper = null;
    }

    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        // Sends wall-clock milliseconds instead of timestampNs, together with the stored
        // orientation.
        this.rtcManager.onTextureFrame(oesTextureId, transformMatrix, System.currentTimeMillis(), offSetX, offSetY, outputWidth, outputHeight, renderWidth, renderHeight, orientation);
        if(this.textureHelper!=null) {
            this.textureHelper.returnTextureFrame();
        }
    }
}
