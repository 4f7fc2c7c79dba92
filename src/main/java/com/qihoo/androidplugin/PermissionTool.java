/*
 * Static helpers, logging under "Unity" tags, that check whether the camera and microphone can
 * really be used. The camera check and the open-microphone check briefly take the device and
 * release it again; the other microphone check only reads the granted runtime permission. OpenSet
 * opens the general system settings screen.
 */
package com.qihoo.androidplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionTool {
	/******************************************************判断相机权限**************************************************************/
	public static boolean isCameraUseable() { 
		boolean canUse = true; 
		Camera mCamera = null; 
		// Opening the camera and writing its own parameters back throws when the camera is denied
		// or held by another app; any exception makes the result false.
		try { 
			mCamera = Camera.open(); 
			Camera.Parameters mParameters = mCamera.getParameters();
			//如果相机已经被占用，也会出现异常信息  
			mCamera.setParameters(mParameters); 
		} catch (Exception e) { 
			canUse = false;
			Log.e("Unity isCameraUseable", e.getMessage());
		} 
		// The camera is released whether or not the probe succeeded, so the check does not keep
		// holding it.
		if (mCamera != null) { 
			mCamera.release(); 
		} 
		return canUse; 
		}

		//开启系统设置页面
		public static void OpenSet(Context context){
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		}

		/***************************************************判断录音权限**************************************************/
		public static boolean isVoicePermission(boolean isOpen,Activity context){
			boolean  canUse = true; 
			// With isOpen true the microphone is tested by really starting a recording; with false
			// only the RECORD_AUDIO permission state is checked.
			if(isOpen){
				AudioRecord audioRecord = null;
				try {
					int mSampleRate = 22050; //采样率
					int mChannelCount = 2; //声道
					// The minimum buffer size for 22050 Hz 16-bit PCM is used as the recorder's
					// buffer size.
					int mMinBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelCount, AudioFormat.ENCODING_PCM_16BIT);
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050, 
							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 
							mMinBufferSize); 
					audioRecord.startRecording(); 
					int state = audioRecord.getRecordingState(); 
					// A recorder still in the stopped state after startRecording could not get the
					// microphone, so the check reports false.
					if (state == AudioRecord.RECORDSTATE_STOPPED){ 
						canUse = false;
					} 
				} catch (Exception e) { 
					canUse = false;
					Log.e("Unity isVoicePermission open", e.getMessage());
				}
				// Released in every case, including after an exception, so the microphone is
				// freed.
				if (audioRecord != null) { 
					audioRecord.release(); 
				} 	
		  }else{
			  canUse = HasPermission(context);
		  }
	return canUse;
	}
	   
	/**
	 * Below Android M permissions are granted at install time, so this returns true; an exception
	 * during the check is logged and also leaves it true.
	 */
	static boolean HasPermission(Activity context){
		boolean bPermission = true;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             try {
                 int state = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
                 if (state != PackageManager.PERMISSION_GRANTED) {
                     bPermission = false;
                 }
             } catch (Exception e) { 
                Log.e("Unity isVoicePermission no open", e.getMessage());
             }
		 }
		 return bPermission;
	}

}
