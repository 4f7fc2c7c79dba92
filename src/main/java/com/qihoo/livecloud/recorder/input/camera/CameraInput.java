/*
 * Moves camera preview frames onto one background thread, which hands each frame to doCallback
 * from BaseInput together with the preview size. init reads the preview size from the camera in
 * the settings and installs a buffered preview callback. It also gives the camera six buffers of
 * width*height*3/2 bytes, one 4:2:0 YUV frame; 1280x720 gives 1,382,400 bytes. While encoding, the
 * callback queues each frame and submits a task that polls the queue, calls doCallback and returns
 * the buffer to the camera. start and stop toggle isEncoding and create or tear down the executor
 * and queue, which the camera and executor threads both read.
 */
package com.qihoo.livecloud.recorder.input.camera;

import android.content.Context;
import android.hardware.Camera;

import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CameraInput extends BaseInput {
	private static final String TAG = "CameraInput";
	private Camera.PreviewCallback mPreviewCallback = null;
	/**
	 * Gates both queuing in the callback and the work inside each task; it is written on the
	 * caller's thread and read on the camera and executor threads.
	 */
	private boolean isEncoding = false;
	private ExecutorService mVideoEncodeExecutor;
	/**
	 * Capacity is 10, but the callback only offers while fewer than 5 frames wait, so offer does
	 * not fail for lack of room.
	 */
	private LinkedBlockingQueue<byte[]> mDataQueue;
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	@Override
	public boolean init(Context context, MediaSettings setting) {
		boolean result = false;
		if (setting != null && setting.getCamera() != null) {
			// A repeat init stops the old executor before the camera and buffers are replaced,
			// then restarts if encoding was on, so the encoding state carries over to the new
			// settings.
			if(inputSetting != null){
				boolean bStartInput = isEncoding;
				stop();
				if(bStartInput)
					start();
			}
			inputSetting = setting;
			videoWidth = 0;
			videoHeight = 0;
			initCameraSettings();
			if (mVideoEncodeExecutor == null)
				mVideoEncodeExecutor = Executors.newSingleThreadExecutor();  
			result = true;
		}
		
		return result;
	}

	@Override
	public void unInit() {
	}
	
	private void initCameraSettings() {	
		Camera.Parameters parameters = inputSetting.getCamera().getParameters();
		Camera.Size size = parameters.getPreviewSize();
		videoWidth = size.width;
		videoHeight = size.height;
		initPreviewCallback();
		// The plain callback is cleared so frames arrive only through the buffered callback, that
		// is, only into buffers added below.
		inputSetting.getCamera().setPreviewCallback(null);
		inputSetting.getCamera().setPreviewCallbackWithBuffer(mPreviewCallback);
		// The camera fills a frame only while it holds a free buffer, so each of these six must
		// come back through addCallbackBuffer or preview delivery stalls.
		for (int i = 0; i < 6; i++) {
			byte []data = new byte[videoWidth*videoHeight*3/2];
			inputSetting.getCamera().addCallbackBuffer(data);
		}
		if (mDataQueue == null) {
			mDataQueue = new LinkedBlockingQueue<byte[]>(10);
		} else {
			mDataQueue.clear();
		}
	}

	@Override
	public void start() {
		// stop() ended the encoding thread and dropped the queue: a start after it needs them again
		if (mVideoEncodeExecutor == null)
			mVideoEncodeExecutor = Executors.newSingleThreadExecutor();
		if (mDataQueue == null)
			mDataQueue = new LinkedBlockingQueue<byte[]>(10);
		isEncoding = true;
	}

	@Override
	public synchronized void stop() {
		if (Logger.LOG_ENABLE) Logger.d(TAG, "video stop start");
		isEncoding = false;
		
		if (mVideoEncodeExecutor != null) {
			mVideoEncodeExecutor.shutdown();
			try {
				// Blocks until the running task ends; tasks still pending then see isEncoding
				// false and return at once.
				mVideoEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mVideoEncodeExecutor = null;
		} 
		
		if (mDataQueue != null) {
			mDataQueue.clear();
			mDataQueue = null;
		}
		if (Logger.LOG_ENABLE) Logger.d(TAG, "video stop end");
	}
	
	private void initPreviewCallback() {
		if (mPreviewCallback == null) {
			mPreviewCallback = new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(final byte[] data, final Camera camera) {
					if(data == null)
						return;
					if(inputSetting == null || inputSetting.getCamera() == null)
						return;
						
					if (isEncoding && mDataQueue != null) {
						if (mDataQueue.size() < 5) {
							mDataQueue.offer(data);
							if (mVideoEncodeExecutor != null && !mVideoEncodeExecutor.isShutdown()) {
								mVideoEncodeExecutor.execute(new Runnable() {
									@Override
									public void run() {
										// The flag is checked again because stop may have run
										// between submission and execution.
										if (!isEncoding) return;
										
										byte[] dataTmp = mDataQueue.poll();
										doCallback(dataTmp, videoWidth, videoHeight);
										// The buffer goes back to the camera only after doCallback
										// returns, so the consumer may use the array only during
										// that call.
										inputSetting.getCamera().addCallbackBuffer(dataTmp); 
									}
								});
							}
						} else {
							// queue full: drop the frame and hand the buffer back to the camera
							inputSetting.getCamera().addCallbackBuffer(data);
						}
					} else {
						inputSetting.getCamera().addCallbackBuffer(data);
					}
				}
			};
		}
	}
}
