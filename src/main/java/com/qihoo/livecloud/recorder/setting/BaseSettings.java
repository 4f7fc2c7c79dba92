/*
 * Integer codes shared by the settings classes, grouped into nested interfaces for video codec,
 * audio codec, transport, crop mode and log module, plus input type constants.
 */
package com.qihoo.livecloud.recorder.setting;

public interface BaseSettings {
	
	public static interface EVideoCodecID {
		int V_CODEC_ID_UNKNOWN = -1;
		int V_CODEC_ID_H264  = 0;
		/**
		 * Raw pixel formats sit at 4096 and up, apart from the compressed H.264 code 0; audio PCM
		 * follows the same pattern.
		 */
		int V_CODEC_ID_I420  = 4097;
		int V_CODEC_ID_NV21  = 4096;
	}
	
	public static interface EAudioCodecID {
		int A_CODEC_ID_UNKNOWN = -1;
		int A_CODEC_ID_AAC = 0;
		int A_CODEC_ID_OPUS= 1;
		int A_CODEC_ID_PCM = 4096;
	}

	public static interface ETransportProtocol {
		int PROTOCOL_UNKNOWN= -1;
		int PROTOCOL_TCP = 0;
		int PROTOCOL_UDP = 1;
		int PROTOCOL_RTMP = 2;
	}
	
	public static interface ECropMode {
		int ECROP_CENTER_SCALE = 0;
		int ECROP_CENTER_IN = 1;
		int ECROP_CENTER_OUT = 2;
	}
	
	/**
	 * Settings input type
	 *
	 */
	public static final int INPUT_TYPE_UNKNOWN = 0;
	public static final int INPUT_TYPE_AUDIO_PCM = 1;
	public static final int INPUT_TYPE_AUDIO_AAC = 2;
	public static final int INPUT_TYPE_VIDEO_CAMERA = 10;
	
	public static interface ELogModule {
		/**
		 * Values 1, 2 and 4 are single bits, and LOG_MOD_ALL, 255, has all of them set.
		 */
		int LOG_MOD_NONE = 0;
		int LOG_MOD_TRANSPORT = 1;
		int LOG_MOD_CAPTURE = 2;
		int LOG_MOD_PLAYER = 4;
		int LOG_MOD_ALL = 255;
	}
}
