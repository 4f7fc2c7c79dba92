/*
 * Single-method listener for session events, like RecorderCallBack.recorderState but without its
 * info string.
 */
package com.qihoo.livecloud.recorder.callback;

public interface RecorderStateCallBack {
	public void recorderState(int sessionId,int event,int param);
}
