/*
 * Picks the color format for configuring the hardware H.264 encoder, or returns -1 when it should
 * not be used. That happens below Jelly Bean, on one listed device model, when no AVC encoder
 * exists, or when the encoder supports neither YUV420 planar nor semi-planar.
 */
package com.qihoo.livecloud.recorder;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.qihoo.livecloud.tools.Logger;

@SuppressLint("NewApi")
public class HwInfo {
	private final static String TAG = "HwInfo";

	public static int chooseColorFormat() {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return -1;
		}

		String mtype = Build.MODEL;
		String blacklist = "SM-G3818";

		if (Logger.LOG_ENABLE) {
			Logger.e(TAG, "MODEL:" + mtype);
		}
		// Exact, case-sensitive match on the model string.
		if (mtype.equals(blacklist)) {
			Logger.e(TAG, "MODEL:" + mtype);
			return -1;
		}

		int nbCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo avcCodecInfo = null;
		// Takes the first encoder in list order that supports AVC; later encoders are never
		// checked.
		for (int i = 0; i < nbCodecs; i++) {
			MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
			if (!mci.isEncoder())
				continue;
			String[] types = mci.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
					if (Logger.LOG_ENABLE) {
						Logger.i(
								TAG,
								String.format("hw encoder %s types: %s",
										mci.getName(), types[j]));
					}
					avcCodecInfo = mci;
					break;
				}
			}
			if (avcCodecInfo != null)
				break;
		}

		if (avcCodecInfo == null) {
			return -1;
		}

		int matchedColorFormat = -1;

		MediaCodecInfo.CodecCapabilities cc = avcCodecInfo
				.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		for (int i = 0; i < cc.colorFormats.length; i++) {
			int cf = cc.colorFormats[i];
			if (Logger.LOG_ENABLE) {
				Logger.i(TAG,
						String.format(
								"hw encoder %s supports color fomart %d",
								avcCodecInfo.getName(), cf));
			}

			if (cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
					|| cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				// Keeps the larger constant, so semi-planar (21) wins over planar (19) when both
				// are listed.
				if (cf > matchedColorFormat) {
					matchedColorFormat = cf;
				}
			}
		}

		if (-1 == matchedColorFormat) {
			if (Logger.LOG_ENABLE) {
				Logger.i(TAG,
						"hw encoder can only support yuv420p and yuv420sp");
			}
			return matchedColorFormat;
		}
		if (Logger.LOG_ENABLE) {
			Logger.i(TAG, String.format(
					"hw encoder %s choose color format %d",
					avcCodecInfo.getName(), matchedColorFormat));
		}

		return matchedColorFormat;
	}
}
