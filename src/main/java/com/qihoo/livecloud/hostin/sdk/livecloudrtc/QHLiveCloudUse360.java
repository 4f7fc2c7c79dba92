/*
 * Implements the host-in engine interface by delegating to a GPWebRtcManager created in the
 * private constructor. A camera manager is created by the first setupLocalVideo, and an external
 * SurfaceTexture by the first getExSurfaceTexture. Preview and camera switching do nothing until
 * setupLocalVideo has run. setVideoProfile must come before getExSurfaceTexture to affect the
 * texture's orientation. Many interface methods only return a constant. destroy releases the
 * texture, then the camera, then the manager, and nulls each one. Methods that dereference
 * rtcManager without a check therefore require that destroy has not run.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;

public class QHLiveCloudUse360 implements QHLiveCloudHostInEngine {

    /**
     * Null until setupLocalVideo, and kept afterwards, so later setupLocalVideo calls with another
     * view do not replace it.
     */
    private GPWebRtcCameraManager cameraManager;
    private GPWebRtcManager rtcManager;
    /**
     * Built once on the first getExSurfaceTexture and reused until destroy.
     */
    private GPExSurfaceTexture exSurfaceTexture;
    /**
     * 90 when setVideoProfile swaps width and height, otherwise 0. It is read only when
     * exSurfaceTexture is first built.
     */
    private  int orientation = 0;
    /**
     * Set by joinChannel and compared with the configured SN in isHost. leaveChannel does not
     * clear it.
     */
    private  String channelName;

    /**
     * Every public construction chains here, so rtcManager exists before any configuration call.
     */
    private QHLiveCloudUse360(){
        GPLog.GPLOG(this.getClass(),"QHLiveCloudUse360 start");
        rtcManager = GPWebRtcManager.createWebRtcManager();
    }

    /**
     * Passes the capture flag, context and event handler to the manager right after it is created.
     */
    public QHLiveCloudUse360(Context context, boolean useVideoCapture,QHLiveCloudEngineEventHandler eventHandler){
        this();
        this.rtcManager.setUserVideoCapture(useVideoCapture);
        this.rtcManager.setContext(context);
        this.rtcManager.setEventHandler(eventHandler);
        GPLog.GPLOG(this.getClass(),"QHLiveCloudUse360 end");
    }

    /**
     * Forwards the mode as the manager's video capture source. The video source adapter calls it
     * via setVideoTransMode.
     */
    public  void setTransMode( int transMode){
        this.rtcManager.setUserVideoCaptureFrom(transMode);
    }

    @Override
    public int setMixStreamInfo(QHMixStreamConfig mixStreamConfig) {
        if( rtcManager != null ){
            rtcManager.setMixStreamInfo(mixStreamConfig);
        }
        return 0;
    }

    @Override
    public int joinChannel(String channelName, String optionalInfo, String optionalUid,int streamMode) {
        GPLog.GPLOG(this.getClass(),"joinChannel start");
        rtcManager.setStreamMode(streamMode);

        rtcManager.startTime();
        // Must be stored before createSession, because isHost reads this field to pick the role.
        this.channelName = channelName;
        // the room creator (channel name equal to own SN) joins as host
        int ret = rtcManager.createSession(
                channelName, optionalUid,isHost() ? 1 : 0
        );
        GPLog.GPLOG(this.getClass(),"joinChannel end ret = " + ret);
        return ret;
    }

    /**
     * Returns false when either value is empty. Example: SN "abc" and channel "abc" give true, so
     * createSession gets role 1.
     */
    private boolean isHost(){
        String mySn = QHLiveCloudConfig.getInstance().getSN();
        if( TextUtils.isEmpty(channelName) || TextUtils.isEmpty(mySn) ){
            return  false;
        }
        return channelName.equals(mySn);
    }

    @Override
    public int joinChannel(String channel, String uid,int streamMode) {
        return joinChannel(channel,"",uid,streamMode);
    }

    @Override
    public int leaveChannel() {
        GPLog.GPLOG(this.getClass(),"leaveChannel start");
        rtcManager.leaveRoom();
        GPLog.GPLOG(this.getClass(),"leaveChannel end");
        return 0;
    }

    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        GPLog.GPLOG(this.getClass(),"setupLocalVideo start");
        if (!(view instanceof GPWebRtcRendererView)){
            throw new RuntimeException("setupLocalVideo must use SurfaceViewRenderer!");
        }
        if( cameraManager == null ){
            this.cameraManager = new GPWebRtcCameraManager(this.rtcManager,(GPWebRtcRendererView) view);
        }
        GPLog.GPLOG(this.getClass(),"setupLocalVideo end");
        return 1;
    }

    @Override
    public int startPreview() {
        GPLog.GPLOG(this.getClass(),"startPreview start");
        if( this.cameraManager != null ){
            this.cameraManager.start();
        }
        GPLog.GPLOG(this.getClass(),"startPreview end");
        return 0;
    }

    @Override
    public int stopPreview() {
        GPLog.GPLOG(this.getClass(),"stopPreview start");
        if( this.cameraManager != null ){
            this.cameraManager.stop();
        }
        GPLog.GPLOG(this.getClass(),"stopPreview end");
        return 0;
    }

    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid,String streamId) {
        GPLog.GPLOG(this.getClass(),"setupRemoteVideo start");
        if (view instanceof GPWebRtcRendererView){
            String name = "" + uid;
            rtcManager.addSub(name, (GPWebRtcRendererView) view);
        } else if( view instanceof Surface ) {

            String name = "" + uid;
            rtcManager.addSub(name,(Surface)view);
        } else {
            throw new RuntimeException("setupRemoteVideo must use SurfaceViewRenderer!");
        }

        GPLog.GPLOG(this.getClass(),"setupRemoteVideo end");
        return 1;
    }

    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        GPLog.GPLOG(this.getClass(),"removeRemoteVideo start");
        String myuid = "" + uid;
        int ret = rtcManager.delSub(myuid);
        GPLog.GPLOG(this.getClass(),"removeRemoteVideo end");
        return ret;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        GPWebrtcAudioManager audioManager = GPWebrtcAudioManager.getAudioManager();
        audioManager.setAudioDevice(
                enabled ? GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE : GPWebrtcAudioManager.AudioDevice.EARPIECE
        );
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        GPWebrtcAudioManager audioManager = GPWebrtcAudioManager.getAudioManager();
        return audioManager.getAudioDevice() == GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE;
    }

    @Override
    public int switchCamera() {
        if( this.cameraManager != null ){
            this.cameraManager.changeCamera();
        }
        return 0;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if( swapWidthAndHeight ){
            this.orientation = 90;
        } else {
            this.orientation = 0;
        }
        return this.rtcManager.setVideoProfile(profile, swapWidthAndHeight);
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return rtcManager.muteLocalVideoStream(muted);
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        return rtcManager.muteRemoteVideoStream(uid,muted);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return rtcManager.muteAllRemoteVideoStreams(muted);
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        return rtcManager.muteLocalAudioStream(muted);
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        return rtcManager.muteRemoteAudioStream(uid,muted);
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return rtcManager.muteAllRemoteAudioStreams(muted);
    }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        return 0;
    }

    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        return 0;
    }

    @Override
    public void monitorConnectionEvent(boolean activate) {

    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public void monitorHeadsetEvent(boolean activate) {

    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean activate) {

    }

    @Override
    public int setSpeakerphoneVolume(int volume) {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval,int smooth) {
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int renewChannelKey(String channelKey) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean enable) {

    }

    @Override
    public int setRemoteVideoStreamType(String uid, int type) {
        return 0;
    }

    @Override
    public int startAudioMixing(String file, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    @Override
    public int updateMixStreamConfig(QHMixStreamRegion[] regions) {
        if( rtcManager != null ){
            rtcManager.updateMixStreamConfig(regions);
        }
        return 0;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback receiver) {

        if( rtcManager != null ){
            rtcManager.addSub(uid,receiver);
        }
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
        return 0;
    }


    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback callback) {

        if( rtcManager != null ){
            rtcManager.addAudioFrameCallback(callback);
        }
        return 0;
    }

    @Override
    public int useHardwareEncoder(boolean useHardWare) {
        this.rtcManager.setUseHw(useHardWare);
        return 0;
    }

    @Override
    public int setParameters(String options) {
        return 0;
    }

    @Override
    public String getParameter(String key, String args) {
        return null;
    }

    @Override
    public void destroy() {
        GPLog.GPLOG(this.getClass(),"destroy start");
        if( exSurfaceTexture != null ){
            exSurfaceTexture.release();
            exSurfaceTexture = null;
        }
        if( cameraManager != null ){
            cameraManager.release();
            cameraManager = null;
        }
        if( rtcManager != null ){
            rtcManager.release();
            rtcManager = null;
        }
        GPLog.GPLOG(this.getClass(),"destroy end");
    }

    /**
     * Raw frame bytes with timestamp and size go straight to the manager. They are silently
     * dropped after destroy.
     */
    public void onFrameData(byte[] data, long ts,int w,int h ){
        if( rtcManager != null ){
            rtcManager.onFrameData(data, ts,w,h);
        }
    }

    /**
     * Size and orientation are used only on the first call. Example: 1280x720 then 640x480 returns
     * the texture built for 1280x720.
     */
    public SurfaceTexture getExSurfaceTexture(int w,int h){
        if( exSurfaceTexture == null ){
            exSurfaceTexture = new GPExSurfaceTexture(this.rtcManager,w,h,orientation);
        }
        return exSurfaceTexture.getSurfaceTexture();
    }

}
