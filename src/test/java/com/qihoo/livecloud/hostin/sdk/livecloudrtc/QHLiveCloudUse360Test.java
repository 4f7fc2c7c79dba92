/*
 * Exercises QHLiveCloudUse360 on top of the shadowed GPWebRtcManager and the test servers.
 * scheduled() books a session with isp Qlive and builds the engine. The tests then join, pull and
 * remove a remote user, publish local frames and textures, mute, switch cameras and check the
 * speakerphone. Results come from the handler's events, the shadow's counters and the JSON reports
 * in Servers.received, filtered by this test's sid. Work from other threads reaches the test
 * through the main looper, so awaitTrue idles it and polls rather than asserting once. Helper
 * threads found by name must end after destroy.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;

import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.unityrtc.controller.UnityRenderCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.Servers;
import host.ShadowGPWebRtcManager;
import host.WithServers;

import static com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepareTest.schedule;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QHLiveCloudUse360Test extends WithServers {

    /**
     * Handler callbacks append here as short strings. Tests search and index this list while later
     * callbacks may still add to it.
     */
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
            // The engine is built inside the try, while the isp property is still set; the finally
            // clears it only after both the schedule call and construction.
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
        // The 4x2 frame has 8 RGBA pixels, so bytes 28 to 31 are the last pixel. Masking with 0xff
        // prints 255 rather than -1, and the middle bytes are expected to be 0.
        assertEquals("255 0 0 255", (rgba.get(28) & 0xff) + " " + rgba.get(29) + " " + rgba.get(30) + " " + (rgba.get(31) & 0xff));
        assertEquals(0, engine.removeRemoteVideo("u2", "u2"));
        // Once removeRemoteVideo has run, the same frame reaches no render and the count is 0.
        assertEquals(0, ShadowGPWebRtcManager.remotePeerFrame(sn, "u2", 4, 2));
        ShadowGPWebRtcManager.remotePeerJoins(sn, "u3");
        assertTrue(ShadowGPWebRtcManager.remotePeerLeaves(sn, "u3"));
        await("offline u3 0");

        assertEquals(0, engine.leaveChannel());
        // No await is needed: the leave callback is already recorded when leaveChannel returns.
        assertTrue(events.contains("leave"));
        engine.destroy();
        // The trailing comma in the fragment keeps a code from matching a longer code with the
        // same leading digits, as 30 would otherwise match 301.
        for (int code : new int[]{301, 302, 310, 311, 312, 305, 304}) awaitReport("hostin_stat", "\"code\":" + code + ",");
        awaitReport("rtc_stream_status", "\"br\":\"0\"", "\"rtc_tq\":\"0\""); // the last state, of the session before it went
    }

    @Test
    public void refusedSessionConnectAndPublishReachTheHandler() throws Exception {
        String sn = scheduled();
        engine.joinChannel(sn, "", 1);
        // The refusal for an empty uid is already in events when joinChannel returns, so it is
        // read at once as the first entry.
        assertEquals("error 3601 1", events.get(0));
        ShadowGPWebRtcManager.remotePeerJoins(sn, "h0");
        engine.joinChannel(sn, "u1", 1);
        // With a peer already in the room, the second join is refused with errExt 3. That refusal
        // arrives later, hence the await.
        await("error 3601 3");

        LiveCloudConfig unscheduled = new LiveCloudConfig();
        unscheduled.setSid("sid-unscheduled");
        // Replacing the live cloud config with one whose sid was never scheduled makes the next
        // engine's join fail to connect. That failure must be the third event, after the two
        // refusals above.
        QHLiveCloudConfig.getInstance().setLiveCloudConfig(unscheduled);
        new QHLiveCloudUse360(RuntimeEnvironment.getApplication(), true, handler).joinChannel(sn, "u1", 1);
        awaitTrue(() -> events.size() == 3 && events.get(2).equals("error 3601 1"), "connect failure");
    }

    @Test
    public void localFramesMuteAndSpeakerphone() throws Exception {
        String sn = scheduled();
        // Muting before any join returns 1, while the same call after joining returns 0.
        assertEquals(1, engine.muteLocalVideoStream(true));
        engine.joinChannel(sn, "u4", 1);
        await("join " + sn + " u4");
        QHLiveCloudVideoSourceForWebrtc source = new QHLiveCloudVideoSourceForWebrtc(engine);
        source.deliverFrame(new byte[16 * 16 * 3 / 2], 16, 16, 0, 0, 0, 0, 0, 0, 3);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SurfaceTexture texture = source.getSurfaceTexture(1280, 720);
        // The thread snapshot taken just before getSurfaceTexture lets started() pick out, by
        // name, the helper thread that call created.
        Thread helper = started("GPExSurfaceTexture", before);
        Method produced = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
        produced.setAccessible(true);
        // Calling SurfaceTexture's private postEventFromNative by reflection acts as a frame
        // arriving on the texture. Two frames are then published: the byte frame and this one.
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
        // The texture helper thread must end within the 10 seconds assertEnds waits, once the
        // engine is destroyed.
        assertEnds(helper);
    }

    @Test
    public void theLocalCameraSwitchesToASizeItHasAndItsHelperEndsWithTheEngine() throws Exception {
        scheduled();
        Camera front = Camera.open(1);
        Camera.Parameters sizes = front.getParameters();
        String saved = sizes.flatten();
        // Only camera 1 gets 1280x720, so after switchCamera the preview size on camera 0 must be
        // one that camera 0 lists, not one carried over from camera 1.
        shadowOf(sizes).addSupportedPreviewSize(1280, 720); // the back camera has 4:3 sizes only
        front.release();
        try {
            GPWebRtcRendererView view = new GPWebRtcRendererView(Robolectric.buildActivity(Activity.class).setup().get());
            view.layout(0, 0, 1280, 720);
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            engine.setupLocalVideo(view, 0, "u1");
            assertEquals(0, engine.startPreview());
            Thread helper = started("GPWebRtcSurfaceTextureHelper", before);
            engine.switchCamera();
            Camera.Parameters back = Camera.open(0).getParameters();
            assertTrue(back.getSupportedPreviewSizes().contains(back.getPreviewSize()));
            // After stopPreview no camera is open, yet both stopPreview and a further switchCamera
            // still return 0.
            assertEquals(0, engine.stopPreview()); // no camera open
            assertEquals(0, engine.switchCamera());
            engine.destroy();
            assertEnds(helper);
        } finally {
            sizes.unflatten(saved);
        }
    }

    @Test
    public void videoProfilesFollowTheTableSwappedForPortrait() {
        GPVideoProfile p = GPVideoProfile.getVideoProfile(52, true);
        // Profile 52 in portrait gives 720x1280 at 30 fps and 1710000 bps; profile 7 in landscape
        // gives 640x360 at 15 fps and 400000 bps.
        assertArrayEquals(new int[]{720, 1280, 30, 1710000}, new int[]{p.getWidth(), p.getHeight(), p.getFps(), p.getEncoderBitrate()});
        p = GPVideoProfile.getVideoProfile(7, false);
        assertArrayEquals(new int[]{640, 360, 15, 400000}, new int[]{p.getWidth(), p.getHeight(), p.getFps(), p.getEncoderBitrate()});
    }

    /** the thread of that name started since those */
    private static Thread started(String name, Set<Thread> before) {
        // Threads present in the snapshot are skipped. If no new thread of that name started,
        // get() throws and the test fails.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name) && !before.contains(t))
                .findFirst().get();
    }

    private static void assertEnds(Thread thread) throws InterruptedException {
        thread.join(10000);
        assertFalse(thread.getName(), thread.isAlive());
    }

    private void await(String event) throws InterruptedException {
        awaitTrue(() -> events.contains(event), event);
    }

    private void awaitReport(String event, String... fragments) throws InterruptedException {
        // A report matches only if it names the event, carries this test's sid and contains every
        // fragment, in any order.
        awaitTrue(() -> Servers.received.stream().anyMatch(r -> r.contains("\"event\":\"" + event + "\"")
                && r.contains("\"sid\":\"" + sid + "\"") && Arrays.stream(fragments).allMatch(r::contains)),
                event + " " + Arrays.toString(fragments));
    }

    /** the main looper runs what the core's and the engine's threads post to it, until done */
    private void awaitTrue(BooleanSupplier done, String what) throws InterruptedException {
        // Runs up to 500 rounds of idling the main looper, checking and sleeping 10 ms, so a
        // condition has at least about 5 seconds. The failure message lists the events seen so
        // far.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("no " + what + " in " + events);
    }
}
