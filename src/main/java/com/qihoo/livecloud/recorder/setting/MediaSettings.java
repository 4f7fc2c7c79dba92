/*
 * Mutable holder for one capture-and-encode setup: camera, video source and codec sizes, rotation,
 * crop, bitrates, fps, audio format and sampling. Each field starts with a default and is read and
 * written through plain accessors. Two comparison methods tell whether another instance would
 * capture video, or audio, the same way, each looking only at the fields that affect that capture.
 */
package com.qihoo.livecloud.recorder.setting;

import android.hardware.Camera;
import android.os.Build;

public class MediaSettings implements BaseSettings {

	private Camera camera = null;
	/**
	 * -1 matches none of the INPUT_TYPE_ constants, not even INPUT_TYPE_UNKNOWN (0), so it marks a
	 * type never set.
	 */
	private int type = -1;
	private int inputVideoFormat = EVideoCodecID.V_CODEC_ID_NV21;
	private int annexB = 0;// nal format, 0: no annexb, 1: annexb
	/**
	 * The 1280x720 source against the 360x640 codec size swaps orientation, which fits the default
	 * rotate of 90.
	 */
	private int sourceWidth = 1280;
	private int sourceHeight = 720;
	private int codecWidth = 360;
	private int codecHeight = 640;
	private int rotate = 90;
	private int cropMode = ECropMode.ECROP_CENTER_SCALE;
	/**
	 * 600*1024 is 614,400 and the peak is 819,200; targetBitrate below is 32,768.
	 */
	private int avgBitrate = 600 * 1024;
	private int peekBitrate = 800 * 1024;// bps
	private int fps = 15;
	private int inputAudioFormat = EAudioCodecID.A_CODEC_ID_PCM;
	private int outputAudioFormat = EAudioCodecID.A_CODEC_ID_AAC;
	private int sampleRate = 44100;
	private int targetBitrate = 32 * 1024;
	private int channelConfig = 1;
	private int sampleDepth = 16;
	private int useHwEncoderPriorly = 0; // 1 only when requested and SDK_INT > 15
	private int IDRInterval = 30;
	
	private int actvityRotate = 0;
	
	private boolean isFrontCamera =false;

	
	
	
	
	public int getActvityRotate() {
		return actvityRotate;
	}

	public void setActvityRotate(int actvityRotate) {
		this.actvityRotate = actvityRotate;
	}

	public boolean isFrontCamera() {
		return isFrontCamera;
	}

	public void setFrontCamera(boolean isFrontCamera) {
		this.isFrontCamera = isFrontCamera;
	}

	public int getIDRInterval() {
		return IDRInterval;
	}

	public void setIDRInterval(int iDRInterval) {
		IDRInterval = iDRInterval;
	}

	public MediaSettings() {

	}
	
	/**
	 * Requires both cameras to be non-null and the same object, not merely equal. Crop mode,
	 * bitrates, annexB, front-camera flag and activity rotation are not compared, so settings
	 * differing only there still count as equal.
	 */
	public boolean equalsVideoCapture(MediaSettings set) {
		if (set == null || set.getCamera() == null)
			return false;

		if (camera != null && camera == set.getCamera()
				&& inputVideoFormat == set.inputVideoFormat
				&& sourceWidth == set.sourceWidth
				&& sourceHeight == set.sourceHeight
				&& codecWidth == set.codecWidth
				&& codecHeight == set.codecHeight
				&& rotate == set.rotate
				&& fps == set.fps) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Compares only the capture side: input format, sample rate, channels and depth. Output format
	 * and target bitrate are ignored, and the camera is not checked.
	 */
	public boolean equalsAudioCapture(MediaSettings set) {
		if(set == null)
			return false;
		
		if (inputAudioFormat == set.inputAudioFormat
				&& sampleRate == set.sampleRate
				&& channelConfig == set.channelConfig
				&&sampleDepth == set.sampleDepth) {
			return true;
		} else {
			return false;
		}
	}

	public int getInputVideoFormat() {
		return inputVideoFormat;
	}

	public void setInputVideoFormat(int inputVideoFormat) {
		this.inputVideoFormat = inputVideoFormat;
	}

	public int getAnnexB() {
		return annexB;
	}

	public void setAnnexB(int annexB) {
		this.annexB = annexB;
	}

	public int getSourceWidth() {
		return sourceWidth;
	}

	public void setSourceWidth(int sourceWidth) {
		this.sourceWidth = sourceWidth;
	}

	public int getSourceHeight() {
		return sourceHeight;
	}

	public void setSourceHeight(int sourceHeight) {
		this.sourceHeight = sourceHeight;
	}


	public int getCodecWidth() {
		return codecWidth;
	}

	public void setCodecWidth(int codecWidth) {
		this.codecWidth = codecWidth;
	}

	public int getCodecHeight() {
		return codecHeight;
	}

	public void setCodecHeight(int codecHeight) {
		this.codecHeight = codecHeight;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public int getCropMode() {
		return cropMode;
	}

	public void setCropMode(int cropMode) {
		this.cropMode = cropMode;
	}

	public int getAvgBitrate() {
		return avgBitrate;
	}

	public void setAvgBitrate(int avgBitrate) {
		this.avgBitrate = avgBitrate;
	}

	public int getPeekBitrate() {
		return peekBitrate;
	}

	public void setPeekBitrate(int peekBitrate) {
		this.peekBitrate = peekBitrate;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getInputAudioFormat() {
		return inputAudioFormat;
	}

	public void setInputAudioFormat(int inputAudioFormat) {
		this.inputAudioFormat = inputAudioFormat;
	}

	public int getOutputAudioFormat() {
		return outputAudioFormat;
	}

	public void setOutputAudioFormat(int outputAudioFormat) {
		this.outputAudioFormat = outputAudioFormat;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getTargetBitrate() {
		return targetBitrate;
	}

	public void setTargetBitrate(int targetBitrate) {
		this.targetBitrate = targetBitrate;
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public void setChannelConfig(int channelConfig) {
		this.channelConfig = channelConfig;
	}

	public int getSampleDepth() {
		return sampleDepth;
	}

	public void setSampleDepth(int sampleDepth) {
		this.sampleDepth = sampleDepth;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	
	/**
	 * ICE_CREAM_SANDWICH_MR1 is API 15, so passing true on API 15 still stores 0.
	 */
	public void setUseHwEncoderPriorly(boolean flag) {
		if(true == flag && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			useHwEncoderPriorly = 1;
		} else {
			useHwEncoderPriorly = 0;
		}	
	}
	
	/**
	 * Returns 0 or 1, never a boolean, matching how the setter encodes it.
	 */
	public int getUseHwEncoderPriorly() {
		return useHwEncoderPriorly;
	}
}
