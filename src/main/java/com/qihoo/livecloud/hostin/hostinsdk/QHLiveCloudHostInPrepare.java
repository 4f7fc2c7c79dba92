/*
 * Runs stream scheduling and publishes its result. prepare checks that a config, a callback and a
 * URL are set, then passes the config's sid and sign, the URL and the optional ssn and PK sn to
 * Schedule.scheduleDoscheduling with a callback. On event 4 the callback copies the returned
 * server addresses into the QHLiveCloudConfig singleton and reports ERR_SCHEDULE_OK with the
 * stream sn; any other event reports ERR_SCHEDULE_ERROR with a description. The return value of
 * prepare is whatever scheduleDoscheduling returns, and the outcome arrives through the callback.
 * That callback reads mCallBack and mLiveCloudConfig when the event arrives, so replacing them
 * after prepare changes who receives the result.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;

/**
 * 操作流调度模块
 */

public class QHLiveCloudHostInPrepare {

    private LiveCloudConfig mLiveCloudConfig;
    private QHLiveCloudPrepareCallBack mCallBack;
    /**
     * Default schedule URL, replaced through setScheduleUrl; setting it to null or empty makes
     * prepare throw.
     */
    private String mUrl = "http://schedule.example/";
    /**
     * Passed as the protocol argument; this class has no setter for it, so it stays 1.
     */
    private int mProto = 1;

    /**
     * Optional values forwarded unchanged to scheduling, and they may be null.
     */
    private String mSsn;
    private String mPKsn;

    public QHLiveCloudHostInPrepare() {

    }

    public QHLiveCloudHostInPrepare(LiveCloudConfig config, QHLiveCloudPrepareCallBack callBack) {
        this();

        this.mLiveCloudConfig = config;
        this.mCallBack = callBack;
    }
    public void setScheduleUrl(String url) {
        mUrl = url;
    }
    public void setCallBack(QHLiveCloudPrepareCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setLiveCloudConfig(LiveCloudConfig config) {
        this.mLiveCloudConfig = config;
    }
    public void setSsn(String ssn) {
        mSsn = ssn;
    }
    public void setPKsn(String pKsn) {
        mPKsn = pKsn;
    }

    public int prepare() {
        // The starting value is never returned, since every path either throws or assigns the
        // scheduling result.
        int retCode = QHLiveCloudConstant.ERR_SCHEDULE_ERROR;

        // Missing inputs throw RuntimeException instead of returning an error code, so these
        // setters must run before prepare.
        if (mLiveCloudConfig == null) {
            throw new RuntimeException("Config is null, Please set LiveCloudConfig!");
        }
        if (mCallBack == null) {
            throw new RuntimeException("CallBack is null, Please set QHLiveCloudPrepareCallBack!");
        }
        if (TextUtils.isEmpty(mUrl)) {
            throw new RuntimeException("Schedule url is null, Please set mUrl!");
        }
        if (Logger.LOG_ENABLE) {
            Logger.d(QHLiveCloudConstant.TAG, "LiveCloudHostIn, Schedule url: " + mUrl);
        }

        // The literal arguments are fixed here; only the sid, URL, protocol, ssn, PK sn and sign
        // vary between calls.
        retCode = Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(),
                                      mUrl,
                                      0,
                                      0,
                                      "zq",
                                      null,
                                      1,
                                      mProto,
                                      mSsn,
                                      mPKsn,
                                      mLiveCloudConfig.getSign(),
                                      new ScheduleCallBack() {
                                          @Override
                                          public void scheduleState(int event, String sid, ServerAddrs serverAddrs) {
                                              if (Logger.LOG_ENABLE) {
                                                  Logger.e(QHLiveCloudConstant.TAG, "enent = " + event + " sid = " + sid);
                                              }

                                              if (serverAddrs != null && Logger.LOG_ENABLE) {
                                                  Logger.e(QHLiveCloudConstant.TAG, serverAddrs.toString());
                                              }

                                              // Only event 4 counts as success; if the server
                                              // addresses are null on that event, nothing is
                                              // stored and no callback fires.
                                              if (event == 4) {
                                                  // 成功
                                                  if (serverAddrs != null) {
                                                      // Results are stored before the callback runs, so a
                                                      // handler can call
                                                      // QHLiveCloudEngine.createHostInEngine right away
                                                      // and see the new isp and app id.
                                                      QHLiveCloudConfig.getInstance().setAesKey(serverAddrs.getAesKey());
                                                      QHLiveCloudConfig.getInstance().setAppId(serverAddrs.getAppID());
                                                      QHLiveCloudConfig.getInstance().setIsp(serverAddrs.getIsp());
                                                      QHLiveCloudConfig.getInstance().setMainAddr(serverAddrs.getMainAddr());
                                                      QHLiveCloudConfig.getInstance().setSN(serverAddrs.getSn());
                                                      QHLiveCloudConfig.getInstance().setToken(serverAddrs.getToken());
                                                      // The config used for this request is kept alongside
                                                      // its results.
                                                      QHLiveCloudConfig.getInstance().setLiveCloudConfig(mLiveCloudConfig);

                                                      mCallBack.scheduleCallback(QHLiveCloudConstant.ERR_SCHEDULE_OK, serverAddrs.getSn(), "");
                                                  }
                                              } else {
                                                  // For example event 2 reports ERR_SCHEDULE_ERROR, a
                                                  // null sn and the description "schedule failed,
                                                  // event:2".
                                                  if (mCallBack != null) {
                                                      String description = "schedule failed, event:" + event;
                                                      mCallBack.scheduleCallback(QHLiveCloudConstant.ERR_SCHEDULE_ERROR, null, description);
                                                  }
                                              }
                                          }
                                      });

        return retCode;
    }
}
