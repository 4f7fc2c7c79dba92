package com.qihoo.livecloud.recorder.callback;

public interface RecorderStateCallBack {
	public void recorderState(int event,int errcode,int streamid);
}
