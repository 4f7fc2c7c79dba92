/*
 * Runs a camera preview into a SurfaceTexture on the renderer's shared EGL context, draws each
 * frame in the renderer view and forwards it to the manager with crop offsets. start() asks the
 * manager to set up the renderer once, and its callback runs init(), which sizes the preview from
 * the view's aspect, opens and configures the camera, and computes render and output sizes. Frames
 * then arrive in onTextureFrameAvailable until stop() or release(). changeCamera() swaps facing
 * and reruns camera setup on the same helper, while release() frees both and lets start() run
 * setup again.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.ARGBConverter;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoRenderer;

public class GPWebRtcCameraManager implements SurfaceTextureHelper.OnTextureFrameAvailableListener{
    private GPWebRtcManager rtcManager;
    private SurfaceTextureHelper textureHelper;
    private GPWebRtcRendererView renderer;
    /**
     * Makes start() set up the renderer only once until release() clears it. It also decides
     * whether arriving frames are drawn and forwarded.
     */
    private AtomicBoolean initRenderer;
    private byte[] dataNV21;
    private byte[] dataI420;
    private int[] dataARGB;
    private Camera camera = null;
    private CameraHelper cameraHelper = null;
    /**
     * Copy of the open camera's supported preview sizes, read once and reused. changeCamera clears
     * it so the other camera's list is read.
     */
    private List<Camera.Size> cameraSizes = null;
    /**
     * Starts at 1, the value of CAMERA_FACING_FRONT.
     */
    private int cameraId = 1;
    private int orientation;
    private int renderWidth;
    private int renderHeight;
    private int outputWidth;
    private int outputHeight;
    private float intputRatio;
    private boolean autoFocus;
    private ARGBConverter converter;
    private int previewWidth;
    private int previewHeight;
    private int offSetX;
    private int offSetY;
    private static final int SIXTEEN_BY_NINE_TYPE = 0;
    private static final int ONE_BY_ONE_TYPE = 1;
    private static final int FOUR_BY_THREE_TYPE = 2;
    private int inputType = 0;
    private int outputType = 0;

    public GPWebRtcCameraManager(GPWebRtcManager manager, GPWebRtcRendererView renderer) {
        this.rtcManager = manager;
        this.renderer = renderer;
        this.initRenderer = new AtomicBoolean(false);
    }

    private void initRenderer(){
        if (!initRenderer.get()) {
            initRenderer.set(true);
            rtcManager.initRenderer(renderer, true, new GPWebRtcManager.initRendererCallback() {
                @Override
                public void callback() {
                    init();
                }
            }, true);
        }
    }

    /**
     * Order matters. The preview size and focus flag must be set before initCamera reads them, and
     * the helper must exist before initCamera attaches its SurfaceTexture. Preview and listening
     * start only when a camera was opened.
     */
    private void init(){
        initPreviewSize();
        checkAutoFocus();
        initTextureHelper();
        initCamera();
        if(camera!=null) {
            camera.startPreview();
            textureHelper.startListening(this);
        }
    }

    private void initPreviewSize(){
        GPLog.GPLOG(getClass(), "renderer.getWidth() = " + renderer.getWidth());
        GPLog.GPLOG(getClass(), "renderer.getHeight() = " + renderer.getHeight());
        // Uses the view's current size: a 1080x1920 view floors to 1.7, which gives 16:9 and a
        // 1280x720 request.
        int rw = Math.max(renderer.getWidth(), renderer.getHeight());
        int rh = Math.min(renderer.getWidth(), renderer.getHeight());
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
            this.previewWidth = 1280;
            this.previewHeight = 960;
        }
        else{
            this.previewWidth = 1280;
            this.previewHeight = 720;
        }
    }

    private void initOutputSize(){
        // Here orientation is the display orientation stored by initCamera. 0 and 180 keep the
        // preview order and swap the manager's output dimensions, while 90 and 270 swap the render
        // dimensions.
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
            // Example at orientation 0 with render 1280x720 and a manager output 480 wide by 640
            // high. The output becomes 640x480, which is 4:3 against a 16:9 input, so iw=1280,
            // ih=720, offSetX=320 and offSetY=120.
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

    private void checkAutoFocus(){
        // autoFocus is true only on a fixed list of device models, minus one model that a broader
        // entry in the list would also match.
        if((Build.MODEL.contains("GT-I9505") || Build.MODEL.contains("GT-I9506") || Build.MODEL.contains("GT-I9500") || Build.MODEL.contains("SGH-I337") || Build.MODEL.contains("SGH-M919") || Build.MODEL.contains("SCH-I545") || Build.MODEL.contains("SPH-L720") || Build.MODEL.contains("GT-I9508") || Build.MODEL.contains("SHV-E300") || Build.MODEL.contains("SCH-R970") || Build.MODEL.contains("SM-N900") || Build.MODEL.contains("LG-D801")) && !Build.MODEL.contains("SM-N9008"))
        {
            autoFocus = true;
        }
        else
        {
            autoFocus = false;
        }
    }

    private void initCamera()
    {
        GPLog.GPLOG(getClass(), "initCamera start,  previewWidth = " + previewWidth + ", previewHeight = " + previewHeight);
        // Any open camera is released first, so changeCamera can call this again.
        releaseCamera();
        if(this.cameraHelper == null)
        {
            this.cameraHelper = new CameraHelper();
        }
        // Without a front camera the back one is used, whatever id was toggled.
        if(!this.cameraHelper.hasFrontCamera())
        {
            this.cameraId = CameraInfo.CAMERA_FACING_BACK;
        }
        this.camera = this.cameraHelper.openCamera(cameraId);
        if(this.camera == null) {
            return;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        // Sizes are read only when the cache is empty. A null or empty list returns before any
        // parameter is set.
        if(this.cameraSizes ==null || this.cameraSizes.size()==0) {
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes == null) {
                return;
            }
            this.cameraSizes = new ArrayList();
            for (Camera.Size size : sizes) {
                this.cameraSizes.add(size);
            }
            if (this.cameraSizes.size() == 0) {
                return;
            }
        }
        boolean b_find_preview_size = false;
        // Runs in two passes. The first looks for the requested size regardless of order, so
        // 720x1280 matches 1280x720. Failing that, the second takes the first size whose floored
        // ratio equals the view's, and its width and height replace the requested ones as listed.
        for (Camera.Size size : this.cameraSizes) {
            if (size != null && Math.max(size.width, size.height) == previewWidth && Math.min(size.width, size.height) == previewHeight) {
                b_find_preview_size = true;
                break;
            }
        }
        if(!b_find_preview_size) {
            for (Camera.Size size : this.cameraSizes) {
                if (size != null) {
                    float rr = GPTools.getRatio(size.width, size.height);
                    if(GPTools.equals(rr, intputRatio)){
                        previewWidth = size.width;
                        previewHeight = size.height;
                        b_find_preview_size = true;
                        break;
                    }
                }
            }
        }
        // With no usable size the camera is released, and camera stays null so init and
        // changeCamera do not start the preview.
        if(!b_find_preview_size)
        {
            releaseCamera();
            return;
        }

        // Focus goes through its own setParameters call. The same parameters object, still
        // carrying that mode, is then sent again with size, recording hint and NV21 format.
        this.setCameraFocusMode(this.camera, parameters);
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setRecordingHint(true);
        parameters.setPreviewFormat(ImageFormat.NV21);
        this.camera.setParameters(parameters);
        // The activity's display orientation is stored, and initOutputSize uses it to decide which
        // dimensions to swap.
        this.orientation = cameraHelper.getCameraDisplayOrientation(this.renderer.getActivity(), cameraId);
        this.camera.setDisplayOrientation(orientation);
        try {
            // An IOException is only printed, and setup still goes on to compute output sizes.
            camera.setPreviewTexture(this.textureHelper.getSurfaceTexture());
        } catch (IOException e) {
            e.printStackTrace();
        }
        initOutputSize();
        GPLog.GPLOG(getClass(), "initCamera end");
    }

    /**
     * Chooses auto only when autoFocus is set and listed, otherwise continuous-video, otherwise
     * infinity. Returns true only when a mode was applied without an exception, and false for a
     * null list or no match.
     */
    private boolean setCameraFocusMode(Camera cameraDevice, Camera.Parameters parameters) {
        boolean flag = false;
        List focusModes = parameters.getSupportedFocusModes();
        if(focusModes != null) {
            String focusMode = null;
            if(this.autoFocus && focusModes.contains("auto")) {
                focusMode = "auto";
            } else if(focusModes.contains("continuous-video")) {
                focusMode = "continuous-video";
            } else if(focusModes.contains("infinity")) {
                focusMode = "infinity";
            }

            try {
                if(!TextUtils.isEmpty(focusMode)) {
                    parameters.setFocusMode(focusMode);
                    cameraDevice.setParameters(parameters);
                    flag = true;
                }
            } catch (Exception e) {
                parameters.setFocusMode(parameters.getFocusMode());
            }
        }

        return flag;
    }

    /**
     * After release() the helper is null, so this toggles the id but opens no camera. Otherwise
     * the new camera reuses the helper's SurfaceTexture.
     */
    public void changeCamera()
    {
        stop();
        if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
        {
            cameraId = CameraInfo.CAMERA_FACING_BACK;
        }
        else if(cameraId == CameraInfo.CAMERA_FACING_BACK)
        {
            cameraId = CameraInfo.CAMERA_FACING_FRONT;
        }
        this.cameraSizes = null;
        if(textureHelper == null) {
            return;
        }
        initCamera();
        if(camera!=null) {
            camera.startPreview();
            textureHelper.startListening(this);
        }
    }

    private void initTextureHelper(){
        GPLog.GPLOG(getClass(), "initTextureHelper start");
        this.textureHelper = SurfaceTextureHelper.create("GPWebRtcSurfaceTextureHelper", renderer.getSharedContext());
        GPLog.GPLOG(getClass(), "initTextureHelper end");
    }

    public void start(){
        GPLog.GPLOG(getClass(), "start start");
        initRenderer();
        GPLog.GPLOG(getClass(), "start end");
    }

    /**
     * Camera and helper stay allocated, and only release() frees them.
     */
    public void stop(){
        GPLog.GPLOG(getClass(), "stop start");
        if(camera != null) {
            camera.stopPreview();
        }
        if(textureHelper != null) {
            textureHelper.stopListening();
        }
        GPLog.GPLOG(getClass(), "stop end");
    }

    /**
     * Clearing the flag first stops frame drawing and lets a later start() redo setup.
     */
    public void release(){
        GPLog.GPLOG(getClass(), "release start");
        initRenderer.set(false);
        releaseCamera();
        releaseTextureHelper();
        GPLog.GPLOG(getClass(), "release end");
    }

    private void releaseCamera(){
        if(camera != null){
            GPLog.GPLOG(getClass(), "releaseCamera start");
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();
            camera = null;
            GPLog.GPLOG(getClass(), "releaseCamera end");
        }
    }

    private void releaseTextureHelper(){
        if(textureHelper != null) {
            GPLog.GPLOG(getClass(), "releaseTextureHelper start");
            textureHelper.stopListening();
            textureHelper.dispose();
            textureHelper = null;
            GPLog.GPLOG(getClass(), "releaseTextureHelper end");
        }
    }

    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        SurfaceTextureHelper helper = textureHelper; // release() on another thread may clear it meanwhile
        if(initRenderer.get()) {
            // Drawn locally at the render size with rotation 0, then forwarded with the crop
            // offsets and orientation 0 rather than the stored display orientation.
            VideoRenderer.I420Frame frame = new VideoRenderer.I420Frame(renderWidth, renderHeight, 0, oesTextureId, transformMatrix, 0);
            renderer.renderFrame(frame);
            rtcManager.onTextureFrame(oesTextureId, transformMatrix, System.currentTimeMillis(), offSetX, offSetY, outputWidth, outputHeight, renderWidth, renderHeight, 0);
        }
        if(helper != null) {
            helper.returnTextureFrame();
        }
    }
}
