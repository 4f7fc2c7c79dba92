/*
 * Creates a room in the broadcaster role, with no ssn set. The scheduled sn becomes mRoomName and
 * is reported through onCreateSuccess. Unlike GuestIn, it does not join by itself: the caller must
 * call joinChannel, which uses that sn as the channel. A scheduling failure goes to onCreateError
 * and a join failure to onJoinError.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepare;

public class HostIn extends BaseInContoller{

    @Override
    public void init() {
        mCurrRole = QHLiveCloudConstant.CLIENT_ROLE_BROADCASTER;
        mHostInPrepare = new QHLiveCloudHostInPrepare();
        mHostInPrepare.setLiveCloudConfig(mLCConfig);
        mHostInPrepare.setScheduleUrl("http://schedule.live.example/");
        mHostInPrepare.setCallBack(mPrepareCallBack);
        mHostInPrepare.prepare();
    }

    @Override
    protected void scheduleSuccess(String sn) {
        // joinChannel, exitWorker and joinSuccess all read mRoomName, so it must be set before the
        // caller joins.
        mRoomName = sn;
        if (rtcCallback != null) {
            rtcCallback.onCreateSuccess(sn);
        }
    }

    @Override
    protected void scheduleFailed(String errror) {
        if (rtcCallback != null) {
            rtcCallback.onCreateError(errror);
        }
    }

    @Override
    protected void joinSuccess() {
        if (rtcCallback != null) {
            rtcCallback.onJoinSuccess(mRoomName);
        }
    }

    @Override
    protected void joinFailed(String erro) {
        if (rtcCallback != null) {
            rtcCallback.onJoinError(erro);
        }
    }
}
