package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.util.HashMap;

/**
 * Live callback
 * <p>
 * Used to notify the stream push, stream messages, video capture resolution and other messages, it can also be customized to deal with Aux data
 */
public interface ZegoLiveCallback {

    /**
     * Publish success response
     *
     * @param streamID          Published streamID
     * @param extendedData      additional information
     * @param publishStreamData published stream data
     */
    void onPublishSucc(String streamID, String extendedData, HashMap<String, Object> publishStreamData);

    /**
     * Publish stop notification
     *
     * @param errorCode    Return code
     * @param streamID     Published streamID
     * @param extendedData additional information
     */
    void onPublishStop(int errorCode, String streamID, String extendedData);

    /**
     * Pull stream response
     *
     * @param streamID    Pull the corresponding streamID
     * @param extendedData additional information
     */
    void onPlaySucc(String streamID, String extendedData);

    /**
     * Pull stream exception callback
     *
     * @param errorCode   Return code
     * @param streamID    Pull the corresponding streamID
     * @param extendedData additional information
     */
    void onPlayStop(int errorCode, String streamID, String extendedData);

    /**
     * Supplies custom Aux data
     *
     * @param dataLength Desired data length
     * @return Aux data and other information
     */
    AuxData onAuxCallback(int dataLength);

    /**
     * Callback notification of video capture resolution changes
     *
     * @param width  Capture area width
     * @param height Capture area height
     */
    void onCaptureVideoSize(int width, int height);

    /**
     * Remote view snapshot callback
     *
     * @param bitmap    Get screen capture
     * @param viewIndex Remote view index
     */
    void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex);

    /**
     * Capture user videos screenshot
     *
     * @param bitmap Get screen capture
     */
    void onTakeLocalViewSnapshot(Bitmap bitmap);

    /**
     * Video resolution has been changed
     * @param streamID Remote video stream ID
     * @param width Video width
     * @param height Video height
     */
    void onVideoSizeChanged(String streamID, int width, int height);

    /**
     * @param errorCode Mix stream request response return code
     * @param mixStreamID The mixed stream ID
     * @param extendInfo Additional information
     */
    void onMixStreamConfigUpdate(int errorCode, String mixStreamID,  HashMap<String, Object> extendInfo);


    /**
     * Local publish stream quality changes
     *
     * @param level    return code
     * @param streamID streamID
     * @param cpu       Local cpu usage
     * @param kbps      Network upload rate
     */
    void onPublishQulityUpdate(String streamID, int level, double cpu, double kbps);

    /**
     * Local play quality changes
     *
     * @param level    return code
     * @param streamID streamID
     * @param cpu       Local cpu usage
     * @param kbps      Network rate
     */
    void onPlayQualityUpdate(String streamID, int level, double cpu, double kbps);



    /**
     * Login channel callback
     *
     * @param channelName channelName
     * @param timeStamp   timeStamp
     */
    void onLoginChannel(String channelName, int timeStamp);
}
