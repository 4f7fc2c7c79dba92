/*
 * Checks that the isp chosen when a session is scheduled decides three things: which host-in
 * engine QHLiveCloudEngine builds, which video source it makes current and which view
 * CreateRendererView returns. It also checks that no engine is built when the isp or the app id is
 * empty. Each pass schedules first and only then creates the engine, so the engine reads the state
 * that schedule call left.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcRendererView;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudUse360;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudVideoSourceForWebrtc;
import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZego;
import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudVideoSourceForZego;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.WithServers;
import io.agora.rtc.video.ViEAndroidGLES20;

import static com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepareTest.schedule;
import static org.junit.Assert.*;

public class QHLiveCloudEngineTest extends WithServers {

    private final QHLiveCloudEngineEventHandler handler = new QHLiveCloudEngineEventHandler() {
    };

    @Test
    public void theScheduledIspPicksTheEngineItsVideoSourceAndView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Row i holds the engine, video source and view classes expected for isps[i], so the two
        // arrays must stay in the same order.
        Class<?>[][] expected = {
                {QHLiveCloudUseZego.class, QHLiveCloudVideoSourceForZego.class, TextureView.class},
                {QHLiveCloudUse360.class, QHLiveCloudVideoSourceForWebrtc.class, GPWebRtcRendererView.class},
                {QHLiveCloudUseAgora.class, QHLiveCloudVideoSourceForAgora.class, ViEAndroidGLES20.class}};
        String[] isps = {"zego", "Qlive", "agora"};
        for (int i = 0; i < isps.length; i++) {
            // The property is set only around schedule and cleared in finally, so a failing
            // schedule call cannot leave this isp behind for later passes or other tests.
            System.setProperty("schedule.isp", isps[i]);
            try {
                schedule("sid-engine-" + i, null);
            } finally {
                System.clearProperty("schedule.isp");
            }
            QHLiveCloudHostInEngine engine = QHLiveCloudEngine.getInstance().createHostInEngine(activity, true, true, handler);
            assertEquals(expected[i][0], engine.getClass());
            assertEquals(expected[i][1], QHLiveCloudEngine.getInstance().getCurrVideoSource().getClass());
            View view = QHLiveCloudHostInUtils.CreateRendererView(activity);
            assertEquals(expected[i][2], view.getClass());
            // The engine is destroyed before the next pass, so each isp starts without the engine
            // built for the one before.
            engine.destroy();
        }
    }

    @Test
    public void withoutIspOrAppIdThereIsNoEngine() {
        QHLiveCloudConfig config = QHLiveCloudConfig.getInstance();
        // Isp and app id are emptied one at a time, which shows that either empty value alone
        // makes createHostInEngine return null, here even with a null activity.
        config.setIsp("");
        config.setAppId("3600001");
        assertNull(QHLiveCloudEngine.getInstance().createHostInEngine(null, true, true, handler));
        config.setIsp("zego");
        config.setAppId("");
        assertNull(QHLiveCloudEngine.getInstance().createHostInEngine(null, true, true, handler));
    }
}
