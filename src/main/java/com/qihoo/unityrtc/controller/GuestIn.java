/*
 * Joins an existing room, given by name, in the guest role. init sets up scheduling with the room
 * name as the ssn and the shared prepare callback. A successful schedule saves the sn and joins
 * the channel right away, and the later join success reports that sn. Both schedule and join
 * failures go to onJoinError.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepare;

public class GuestIn extends BaseInContoller {

    private String mMyHostInSn;
    public GuestIn(String roomName) {
        mRoomName = roomName;
    }

    @Override
    public void init() {
        mCurrRole = QHLiveCloudConstant.CLIENT_ROLE_GUEST;
        mHostInPrepare = new QHLiveCloudHostInPrepare();
        mHostInPrepare.setScheduleUrl("http://schedule.live.example/");
        mHostInPrepare.setLiveCloudConfig(mLCConfig);
        mHostInPrepare.setSsn(mRoomName);
        mHostInPrepare.setCallBack(mPrepareCallBack);
        mHostInPrepare.prepare();
    }

    @Override
    protected void scheduleSuccess(String sn) {
        // The sn is kept only for joinSuccess; joinChannel uses mRoomName.
        mMyHostInSn = sn;
        joinChannel();
    }

    @Override
    protected void scheduleFailed(String errror) {
        if (rtcCallback != null) {
            rtcCallback.onJoinError(errror);
        }
    }

    @Override
    protected void joinSuccess() {
        if (rtcCallback != null) {
            rtcCallback.onJoinSuccess(mMyHostInSn);
        }
    }

    @Override
    protected void joinFailed(String erro) {
        if (rtcCallback != null) {
            rtcCallback.onJoinError(erro);
        }
    }
}
