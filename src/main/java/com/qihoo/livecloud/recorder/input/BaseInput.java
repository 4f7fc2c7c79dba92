/*
 * Base for an input source. Subclasses implement an init, start, stop and unInit lifecycle, with
 * init taking a MediaSettings, and push data and errors through doCallback and doErrorCallBack.
 * Those forward to the InputCallBack given to setInputCallBack and drop the call while none is
 * set.
 */
package com.qihoo.livecloud.recorder.input;

import android.content.Context;

import com.qihoo.livecloud.recorder.setting.MediaSettings;

public abstract class BaseInput {
    public static final int ERROR_AUDIO_INPUT_LENGTH = 0;
    public static final int ERROR_AUDIO_INPUT_EXCEPTION = 1;
    public static final int ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED = 3;

    protected MediaSettings inputSetting = null;
    
    public abstract boolean init(Context context, MediaSettings mediaSetting);
    
    public abstract void start();
    
    public abstract void stop();
    
    public abstract void unInit();

    protected InputCallBack mInputCallBack = null;
    
    /**
     * msgType arrives at onInput in the parameter named length.
     */
    protected void doCallback(byte []buffer, int msgType, int timestamp){
        if (mInputCallBack != null) {
            mInputCallBack.onInput(buffer,msgType,timestamp);
        }
    }
    
    protected void doErrorCallBack(int ErrorCode, int detailInfo){
        if (mInputCallBack != null) {
            mInputCallBack.onError(ErrorCode, detailInfo);
        }
    }

    public void setInputCallBack(InputCallBack callback){
        mInputCallBack = callback;
    }
}
