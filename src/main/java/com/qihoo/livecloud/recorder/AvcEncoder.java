/*
 * Wraps one process-wide hardware H.264 encoder held in static fields. initEncoder creates and
 * starts it, encode feeds one raw frame and drains all ready output, set_bitrate retunes the rate
 * while it runs, and close releases it. The first output buffer is kept as the SPS/PPS header and
 * is never returned by itself; it is prepended to every key frame instead. Nothing here
 * synchronizes access to the shared state.
 */
package com.qihoo.livecloud.recorder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.qihoo.livecloud.tools.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class AvcEncoder {
	private static final String TAG = "AvcEncoder";

	private static MediaCodec _mediacodec = null;
	private static int _width = 0;
	private static int _height = 0;
	private static int _framerate = 0;
	/**
	 * Holds the pts of the first frame after init; every later frame's time is measured from it,
	 * not from the previous frame.
	 */
	private static long _prevPts = 0;
	private static boolean _isFirstFrame = true;
	/**
	 * Codec header captured from the first output; null until then and reset on each fresh init.
	 */
	private static byte[] _spsPpsBuffer = null;

	public static void initEncoder(int width, int height, int framerate, int bitrate, int colorformat) throws IOException {
		if (_mediacodec == null) {
			_width = width;
			_height = height;
			_framerate = framerate;
			_isFirstFrame = true;
			_prevPts = 0;
			_spsPpsBuffer = null;

			MediaFormat mediaFormat = MediaFormat.createVideoFormat(
					MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			// Below Lollipop the bitrate is raised to at least 1<<20 bps, so 500000 becomes
			// 1048576 while 2000000 is kept; from Lollipop on it passes unchanged.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,
					android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? (bitrate < (1 << 20) ? (1 << 20) : bitrate) : bitrate); // bps
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorformat);
			// One key frame per second.
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
						MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
			}

			_mediacodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			_mediacodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			_mediacodec.start();
		} else {
			// If the encoder is already running, the new size, rate and format are ignored and
			// only an immediate key frame is requested.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Bundle b = new Bundle();
				b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
				_mediacodec.setParameters(b);
			}
		}
		if (Logger.LOG_ENABLE) {
			Logger.e(TAG, "mediacodec initEncoder OK");
		}
	}

	public static void close() {
		try {
			_mediacodec.stop();
			_mediacodec.release();
			_mediacodec = null;
		} catch (Exception e) {
			e.printStackTrace();
			if (Logger.LOG_ENABLE) {
				Logger.e(TAG, "mediacodec close error");
			}
			if (_mediacodec != null) {
				_mediacodec.release();
				_mediacodec = null;
			}
		}

		if (Logger.LOG_ENABLE) {
			Logger.e(TAG, "mediacodec close OK");
		}
	}

	public static int encode(byte[] input, byte[] output, long pts,
			int[] isKey) {
		isKey[0] = 0x00;
		int iLength = 0;
		long deltaPts = 0;
		if (_isFirstFrame){
			deltaPts = 0;
			_prevPts = pts;
			_isFirstFrame = false;
		}else{
			// MediaCodec takes microseconds, so the pts difference is scaled by 1000, treating pts
			// as milliseconds; a first pts of 5000 and a current pts of 5040 give 40000 us.
			deltaPts = (pts-_prevPts) * 1000;
		}
		if (Logger.LOG_ENABLE) {
			Logger.e(TAG, "deltaPts" + deltaPts);
		}

		try {
			ByteBuffer[] inputBuffers = _mediacodec.getInputBuffers();
			ByteBuffer[] outputBuffers = _mediacodec.getOutputBuffers();

			// A timeout of -1 blocks until an input buffer is free.
			int inputBufferIndex = _mediacodec.dequeueInputBuffer(-1);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(input, 0, input.length);
				_mediacodec.queueInputBuffer(inputBufferIndex, 0,
						input.length, deltaPts, 0);
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Waits up to 33000 us per output buffer; the loop ends once none is ready within that
			// time.
			int outputBufferIndex = _mediacodec
					.dequeueOutputBuffer(bufferInfo, 33000);
			while (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

				// isKey ends up reflecting the last buffer drained in this call.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
					isKey[0] = 0x01;
				else
					isKey[0] = 0x00;

				byte[] outData = new byte[bufferInfo.size];
				outputBuffer.get(outData);

				if (_spsPpsBuffer != null) {
					System.arraycopy(outData, 0, output, iLength,
							outData.length);
					iLength += outData.length;
				}
				else {
					// 首个输出应为以起始码开头的 SPS/PPS
					ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
					// The header must begin with the 4-byte start code 0x00000001, or encode
					// returns -1.
					if (spsPpsBuffer.getInt() != 1) {
						return -1;
					}
					_spsPpsBuffer = new byte[outData.length];
					System.arraycopy(outData, 0, _spsPpsBuffer, 0,
							outData.length);
				}

				_mediacodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = _mediacodec.dequeueOutputBuffer(bufferInfo,
						33000);
			}

			// 关键帧前插入 SPS/PPS
			if (isKey[0] == 0x01) {
				// input is reused as scratch space, so it must hold iLength bytes. The frame is
				// moved aside, the header is written first and the frame follows; a 30-byte header
				// and a 5000-byte frame give 5030.
				System.arraycopy(output, 0, input, 0, iLength);
				System.arraycopy(_spsPpsBuffer, 0, output, 0,
						_spsPpsBuffer.length);
				System.arraycopy(input, 0, output, _spsPpsBuffer.length,
						iLength);
				iLength += _spsPpsBuffer.length;
			}

		} catch (Throwable t) {
			if (Logger.LOG_ENABLE) {
				Logger.e(TAG, "mediacodec encode error");
			}
			t.printStackTrace();
		}
		return iLength;
	}

	public static void set_bitrate(int bitrate) {
		if (Logger.LOG_ENABLE) {
			Logger.e(TAG, "mediacodec set bitrate :" + bitrate);
		}
		// Below KitKat the call only logs and makes no rate change.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
			_mediacodec.setParameters(params);

			if (Logger.LOG_ENABLE) {
				Logger.e(TAG, "mediacodec set bitrate :" + bitrate + "OK");
			}
		}
	}
}
