/*
 * Turns the isp chosen by scheduling into a vendor-specific QHLiveCloudHostInEngine (agora, zego
 * or 360) and a matching video source, all through one shared instance. createHostInEngine reads
 * the isp and app id from QHLiveCloudConfig, so a successful QHLiveCloudHostInPrepare.prepare must
 * come first; it keeps the engine it built so that getCurrVideoSource can take the source from it.
 * createHostInEngine must also run before getCurrVideoSource, because the zego branch throws
 * without an engine and the agora branch only returns a source made during engine creation.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudUse360;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudVideoSourceForWebrtc;
import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZego;
import com.qihoo.livecloud.tools.Logger;

public class QHLiveCloudEngine {

    /**
     * Replaced by the zego engine's source each time getCurrVideoSource runs for zego.
     */
    private QHLiveCloudVideoSourceEvent mZegoVideoSource;

    /**
     * Created once during an agora engine creation that asks for external capture, then reused by
     * later creations and returned by getCurrVideoSource.
     */
    private QHLiveCloudVideoSourceEvent mAgoraVideoSource;
    private QHLiveCloudHostInEngine mHostInEngine;
    private boolean mUserVideoCapture;

    private boolean mUseExternalRender = false;
    private static class QHLiveCloudEngineHolder {
        private static QHLiveCloudEngine instance = new QHLiveCloudEngine();
    }

    private QHLiveCloudEngine() {
    }

    public static QHLiveCloudEngine getInstance() {
        return QHLiveCloudEngineHolder.instance;
    }


    /**
     * 创建云服务厂商引擎
     *
     *
     * @param context 上下文内容
     * @param userVideoCapture  是否采用外部视频数据
     * @param useExternalRender  是否采用外部渲染数据
     * @param eventHandler  事件接收
     * @return 创建的引擎, 未调度时为null
     *
     */
    public QHLiveCloudHostInEngine createHostInEngine(Context context, boolean userVideoCapture, boolean useExternalRender, QHLiveCloudEngineEventHandler eventHandler) {

        // Both flags are stored before the isp checks, so they are updated even when the method
        // returns null.
        mUserVideoCapture = userVideoCapture;
        mUseExternalRender = useExternalRender;

        String isp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        if (TextUtils.isEmpty(isp)) {
            Logger.e(QHLiveCloudConstant.TAG, "Error! isp is null, maybe you invoke schedule first!");
            return null;
        }
        if (TextUtils.isEmpty(appId)) {
            Logger.e(QHLiveCloudConstant.TAG, "Error! appId is null when create HostInEngine, maybe you invoke schedule first!");
            return null;
        }

        // Agora and zego are matched case-sensitively and 360 case-insensitively; for example
        // "Agora" falls through to the last else and yields null.
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            mHostInEngine = new QHLiveCloudUseAgora(context, appId, mUseExternalRender, eventHandler);
            // Without external capture no agora source is made, so getCurrVideoSource returns null
            // for agora unless an earlier creation built one.
            if(userVideoCapture) {
                if (mAgoraVideoSource == null) {
                    mAgoraVideoSource = new QHLiveCloudVideoSourceForAgora();
                }
            }

            Logger.d(QHLiveCloudConstant.TAG, "Used agora isp!!");
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            if (Logger.LOG_ENABLE) {
                Logger.d(QHLiveCloudConstant.TAG, "Used 360LiveCloud isp!!");
            }
            // The 360 engine receives the capture flag but not the external render flag.
            mHostInEngine = new QHLiveCloudUse360(context, userVideoCapture, eventHandler);
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            // Zego also needs the token that scheduling stored in QHLiveCloudConfig.
            String token = QHLiveCloudConfig.getInstance().getToken();

            mHostInEngine = new QHLiveCloudUseZego(context, appId, token, userVideoCapture, mUseExternalRender, eventHandler);
            Logger.d(QHLiveCloudConstant.TAG, "Used zego isp!!");
        } else {
            // An unrecognized isp also clears any engine left from an earlier call, so
            // getCurrVideoSource then has none to use.
            mHostInEngine = null;
        }
        return mHostInEngine;
    }

    /**
     * 创建视频数据源
     *
     * return 当前视频数据源
     */
    public QHLiveCloudVideoSourceEvent getCurrVideoSource() {
        // Returns null without throwing when scheduling has not set an isp.
        QHLiveCloudVideoSourceEvent videoSourceEvent = null;
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            Logger.e(QHLiveCloudConstant.TAG, "Error! createVideoSource fail, isp is null, maybe you invoke schedule first!");
            return videoSourceEvent;
        }

        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            videoSourceEvent = mAgoraVideoSource;
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            // Zego takes its source from the engine, so calling this before createHostInEngine
            // fails here with an exception instead of returning null.
            if (mHostInEngine == null) {
                throw new NullPointerException("Error! createVideoSource failed, QHLiveCloudHostInEngine is null, please createHostInEngine first!");
            }

            // The cast relies on the stored engine having been created while the isp was zego.
            mZegoVideoSource = ((QHLiveCloudUseZego)mHostInEngine).getVideoSource();
            videoSourceEvent = mZegoVideoSource;
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            // A new wrapper around the current 360 engine is built on every call rather than
            // cached.
            videoSourceEvent = new QHLiveCloudVideoSourceForWebrtc(((QHLiveCloudUse360)mHostInEngine));
        } else {
            // Any other isp falls back to the agora source, which may be null.
            videoSourceEvent = mAgoraVideoSource;
        }

        return videoSourceEvent;
    }
}
