package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;

import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.unityrtc.controller.UnityRenderCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.Servers;
import host.ShadowGPWebRtcManager;
import host.WithServers;

import static com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepareTest.schedule;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QHLiveCloudUse360Test extends WithServers {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private String sid;
    private QHLiveCloudUse360 engine;

    private final QHLiveCloudEngineEventHandler handler = new QHLiveCloudEngineEventHandler() {
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) { events.add("join " + channel + " " + uid); }
        public void onError(int err, int errExt) { events.add("error " + err + " " + errExt); }
        public void onLeaveChannel(RtcStats stats) { events.add("leave"); }
        public void onUserOffline(String uid, int reason) { events.add("offline " + uid + " " + reason); }
    };

    /** scheduled as a host with isp Qlive, then the engine QHLiveCloudEngine creates for it */
    private String scheduled() throws Exception {
        sid = "sid-" + System.nanoTime();
        System.setProperty("schedule.isp", "Qlive");
        try {
            String sn = (String) schedule(sid, null)[1];
            engine = new QHLiveCloudUse360(RuntimeEnvironment.getApplication(), true, handler);
            return sn;
        } finally {
            System.clearProperty("schedule.isp");
        }
    }

    @Test
    public void hostJoinsPullsARemoteUserAndLeaves() throws Exception {
        String sn = scheduled();
        assertEquals(0, engine.joinChannel(sn, "u1", 1));
        await("join " + sn + " u1");
        awaitReport("rtc_stream_status", "\"rtc_roomsn\":\"" + sn + "\"");

        assertEquals(2, ShadowGPWebRtcManager.remotePeerJoins(sn, "u2"));
        UnityRenderCallback render = new UnityRenderCallback();
        render.setCurUid("u2");
        assertEquals(0, engine.setRemoteVideoExternalRender("u2", "u2", render));
        assertEquals(1, ShadowGPWebRtcManager.remotePeerFrame(sn, "u2", 4, 2));
        ByteBuffer rgba = UnityRenderCallback.getByteBuffer();
        assertEquals("255 0 0 255", (rgba.get(28) & 0xff) + " " + rgba.get(29) + " " + rgba.get(30) + " " + (rgba.get(31) & 0xff));
        assertEquals(0, engine.removeRemoteVideo("u2", "u2"));
        assertEquals(0, ShadowGPWebRtcManager.remotePeerFrame(sn, "u2", 4, 2));
        ShadowGPWebRtcManager.remotePeerJoins(sn, "u3");
        assertTrue(ShadowGPWebRtcManager.remotePeerLeaves(sn, "u3"));
        await("offline u3 0");

        assertEquals(0, engine.leaveChannel());
        assertTrue(events.contains("leave"));
        engine.destroy();
        for (int code : new int[]{301, 302, 310, 311, 312, 305, 304}) awaitReport("hostin_stat", "\"code\":" + code + ",");
        awaitReport("rtc_stream_status", "\"br\":\"0\"");
    }

    @Test
    public void refusedSessionConnectAndPublishReachTheHandler() throws Exception {
        String sn = scheduled();
        engine.joinChannel(sn, "", 1);
        assertEquals("error 3601 1", events.get(0));
        ShadowGPWebRtcManager.remotePeerJoins(sn, "h0");
        engine.joinChannel(sn, "u1", 1);
        await("error 3601 3");

        LiveCloudConfig unscheduled = new LiveCloudConfig();
        unscheduled.setSid("sid-unscheduled");
        QHLiveCloudConfig.getInstance().setLiveCloudConfig(unscheduled);
        new QHLiveCloudUse360(RuntimeEnvironment.getApplication(), true, handler).joinChannel(sn, "u1", 1);
        awaitTrue(() -> events.size() == 3 && events.get(2).equals("error 3601 1"), "connect failure");
    }

    @Test
    public void localFramesMuteAndSpeakerphone() throws Exception {
        String sn = scheduled();
        assertEquals(1, engine.muteLocalVideoStream(true));
        engine.joinChannel(sn, "u4", 1);
        await("join " + sn + " u4");
        QHLiveCloudVideoSourceForWebrtc source = new QHLiveCloudVideoSourceForWebrtc(engine);
        source.deliverFrame(new byte[16 * 16 * 3 / 2], 16, 16, 0, 0, 0, 0, 0, 0, 3);
        SurfaceTexture texture = source.getSurfaceTexture(1280, 720);
        Method produced = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
        produced.setAccessible(true);
        produced.invoke(null, new WeakReference<>(texture));
        awaitTrue(() -> ShadowGPWebRtcManager.publishedFrames("u4") == 2, "frame and texture");

        assertEquals(0, engine.muteLocalVideoStream(true));
        assertEquals(0, engine.muteLocalAudioStream(true));
        source.deliverFrame(new byte[16 * 16 * 3 / 2], 16, 16, 0, 0, 0, 0, 0, 0, 3);
        assertEquals(2, ShadowGPWebRtcManager.publishedFrames("u4"));
        awaitReport("hostin_stat", "\"code\":309,");

        assertEquals(0, engine.setEnableSpeakerphone(true));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(engine.isSpeakerphoneEnabled());
        engine.leaveChannel();
        engine.destroy();
    }

    @Test
    public void videoProfilesFollowTheTableSwappedForPortrait() {
        GPVideoProfile p = GPVideoProfile.getVideoProfile(52, true);
        assertArrayEquals(new int[]{720, 1280, 30, 1710000}, new int[]{p.getWidth(), p.getHeight(), p.getFps(), p.getEncoderBitrate()});
        p = GPVideoProfile.getVideoProfile(7, false);
        assertArrayEquals(new int[]{640, 360, 15, 400000}, new int[]{p.getWidth(), p.getHeight(), p.getFps(), p.getEncoderBitrate()});
    }

    private void await(String event) throws InterruptedException {
        awaitTrue(() -> events.contains(event), event);
    }

    private void awaitReport(String event, String fragment) throws InterruptedException {
        awaitTrue(() -> Servers.received.stream().anyMatch(r -> r.contains("\"event\":\"" + event + "\"")
                && r.contains("\"sid\":\"" + sid + "\"") && r.contains(fragment)), event + " " + fragment);
    }

    /** the main looper runs what the core's and the engine's threads post to it, until done */
    private void awaitTrue(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("no " + what + " in " + events);
    }
}
