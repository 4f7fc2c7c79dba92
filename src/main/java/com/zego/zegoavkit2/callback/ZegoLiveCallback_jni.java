/*
 * Collects in one interface every method of ZegoLiveCallback, ZegoDeviceEventCallback,
 * ZegoAudioRecordCallback, ZegoMediaSideCallback, ZegoLiveEventCallback and
 * ZegoExternalRenderCallback, without extending any of them. One implementation can therefore
 * receive all of these events, but it is not usable as any of those types.
 */
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.nio.ByteBuffer;
import java.util.HashMap;

public interface ZegoLiveCallback_jni {

    void onPublishSucc(String streamID, String extendedData, HashMap<String, Object> publishStreamData);

    void onPublishStop(int errorCode, String streamID, String extendedData);

    void onPlaySucc(String streamID, String extendedData);

    void onPlayStop(int errorCode, String streamID, String extendedData);

    AuxData onAuxCallback(int dataLength);

    void onCaptureVideoSize(int width, int height);

    void onTakeLocalViewSnapshot(Bitmap bitmap);

    void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex);

    void onVideoSizeChanged(String streamID, int width, int height);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> extendInfo);

    void onPublishQulityUpdate(String streamID, int level, double cpu, double kbps);

    void onPlayQualityUpdate(String streamID, int level, double cpu, double kbps);

    void onLoginChannel(String channelName, int timeStamp);


    void onDeviceError(String deviceName, int errorCode);

    void onAudioRecordCallback(byte[] data, int length, int sampleRate, int channel);

    void onRecvMediaSideInfo(ByteBuffer metaData, int totalSize);

    void onLiveEvent(int eventType, HashMap<String, String> params);

    /**
     * The same three-step order applies as in ZegoExternalRenderCallback: dequeue a luid, fetch
     * its buffer with getInputBuffer, then queue it. The parameters here are named width, height
     * and stride rather than offset, size and format.
     */
    int dequeueInputBuffer(int requiredWidth, int requiredHeight, int requiredStride);
    ByteBuffer getInputBuffer(int luid);
    /**
     * The degree argument stands where ZegoExternalRenderCallback has rotateDegree.
     */
    void queueInputBuffer(int luid, int degree, int width, int height, int stride);
}
