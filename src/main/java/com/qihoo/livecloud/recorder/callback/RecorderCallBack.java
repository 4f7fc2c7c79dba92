/*
 * Defines the callback contract for a recorder. Integer event codes and error codes are grouped as
 * constants. Four methods let an implementer receive session state events, encoded media buffers,
 * an sn string per session, and scheduling details that carry protocol, sn, app key and main
 * address.
 */
package com.qihoo.livecloud.recorder.callback;

import java.nio.ByteBuffer;

public interface RecorderCallBack {
    /**
     * Event values fall in three bands: 0 to 12 contiguous, 100 and 101 under the encoder-choice
     * note, and 1000 on its own.
     */
    public interface EVENT_CODE{
    	public static final int EVENT_UNKNOWN = 0;
        public static final int EVENT_CONNECTED = 1;
        public static final int EVENT_CONNECT_FAILED = 2;
        public static final int EVENT_DISCONNECTED = 3;
        public static final int EVENT_SN_ARRIVAL = 4;
        public static final int EVENT_PREPARE_FAILED = 5;
        public static final int EVENT_STREAM_CONNECT_FAIL = 6;
        public static final int EVENT_STREAM_CONNECT = 7;
        public static final int EVENT_STREAM_FINISH = 8;
        public static final int EVENT_WRITELOCAL_FAILED = 9;
        public static final int EVENT_DROP_FRAME = 10;
        public static final int EVENT_NEED_RESCHEDULING = 11;
        public static final int EVENT_NOT_HEALTHY_TRANS = 12;
        //callback for choose encoder
        public static final int EVENT_USE_HWENCODER = 100;
        public static final int EVENT_AUTOADJUST_BITRATE = 101;
        
        public static final int EVENT_SET_INPUT_FAILED = 1000;
    }
    
    /**
     * Zero means success and every failure is negative: -1 to -8 contiguous, -200 to -202 a
     * separate band, and -999 apart from both.
     */
    public interface ERROR_CODE{
    	public static final int TERROR_SUCCESS = 0;
        public static final int TERROR_INVALID_HANDLE = -1;
        public static final int TERROR_INVALID_PARAM = -2;
        public static final int TERROR_NOT_SUPPORT = -3;
        public static final int TERROR_NOT_INITIALIZED = -4;
        public static final int TERROR_BAD_MEMORY = -5;
        public static final int TERROR_BAD_THREAD = -6;
        public static final int TERROR_BAD_HANDLE = -7;
        public static final int TERROR_BAD_CALL_SEQUENCE = -8;
        public static final int TERROR_INPUT_AUDIO = -200;
        public static final int TERROR_NOT_SET_RESPAWN = -201;
        public static final int TERROR_DEVICE_NONSURPORT = -202;

        public static final int TERROR_UNKNOWN = -999;
    }
    
    public void recorderState(int sessionId,int event,int param,String info);
    /**
     * The buffer comes with an explicit block_len and a long timestamp, and is keyed by stream id
     * and media type rather than by session id.
     */
    public void onEncodedMessage(int streamId,int MediaType,ByteBuffer bb,int block_len,long timestamp);
    public void snCallback(int sessionId, String sn);
    public void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr);
}
