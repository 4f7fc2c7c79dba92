/*
 * Receives raw input buffers with an int timestamp, and error codes with detail values.
 */
package com.qihoo.livecloud.recorder.input;

public interface InputCallBack{
    void onInput(byte[] buffer, int length, int timeStamp);
    void onError(int errorCode, int detailInfo);
}
