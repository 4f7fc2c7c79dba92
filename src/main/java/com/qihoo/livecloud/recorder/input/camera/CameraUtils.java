/*
 * Chooses a camera preview fps range that covers a requested frame rate and applies it. The rate
 * is scaled to the camera's thousandths (15 becomes 15000). The method returns early when the
 * current range already covers the target or when the camera lists fewer than two ranges. If
 * applying the chosen range throws, it sets the prior range again.
 */
package com.qihoo.livecloud.recorder.input.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {
	
	/**
	 * Synchronized on the class, so calls for different cameras are serialized too.
	 */
	public synchronized static void setCameraFps(Camera mCamera, int fps) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();

			int mFps = fps * 1000;
			int[] ranges = new int[2];
			parameters.getPreviewFpsRange(ranges);
			try {
				// Current [15000,30000] with fps 15: 15000>=15000 and 30000>15000, so nothing
				// changes.
				if (ranges[0] >= mFps && ranges[1] > mFps) {
					return;
				}
				
				List<int[]> range = parameters.getSupportedPreviewFpsRange();
				if (range == null || range.size() <= 1) {
					return;
				}
				
				int[] rangesBak = {ranges[0], ranges[1]};
				// Scans in list order; the first range with both ends at or above the target wins.
				// Until then, it keeps the last range that is at least the current range on both
				// ends with the highest lower bound seen.
				for (int j=0; j<range.size(); ++j) {
					int[] r = range.get(j);
					if ((r[0] >= mFps) && (r[1] >= mFps) ) {
						rangesBak[0] = r[0];
						rangesBak[1] = r[1];
						break;
					}
					
					if ((r[0] >= ranges[0]) &&(r[1] >= ranges[1])) {
						if (r[0] >= rangesBak[0]) {
							rangesBak[0] = r[0];
							rangesBak[1] = r[1];
						}
					}
				}
				
				parameters = mCamera.getParameters();
				parameters.setPreviewFpsRange(rangesBak[0], rangesBak[1]);
				mCamera.setParameters(parameters);
			} catch (Exception e) {
				// restore the previous range
				try {
					parameters = mCamera.getParameters();
					parameters.setPreviewFpsRange(ranges[0], ranges[1]);
					mCamera.setParameters(parameters);
				} catch (Exception e2) {}
			}
		} 
	}
}
