/*
 * Calls reach UnityRTCInterface as text through UnityHost.execute. Results come back either as the
 * return value (0 for success, -1 for a refused call in the cases shown) or as messages recorded
 * in UnityPlayer.messages, which sent and all read back. The system properties schedule.isp and
 * schedule.refuse make the schedule server pick zego, Qlive or agora, or refuse. Each test clears
 * them in a finally block, so later tests get the server's default engine. Engine events such as a
 * peer joining, a stream stopping or a frame arriving are injected by executing a static call on
 * an engine class, and UnityHost.settle lets queued work finish before the checks.
 */
package com.qihoo.unityrtc;

import android.hardware.Camera;
import android.os.Handler;

import com.qihoo.UnityBridgeSDK;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudEngine;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepareTest;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudUse360;
import com.qihoo.livecloudrefactor.hostin.livingcamera.HostInRecorderController;
import com.qihoo.livecloudrefactor.hostin.util.SharedPreferencesUtils;
import com.qihoo.unityrtc.common.LibTaskController;
import com.qihoo.unityrtc.controller.BaseInContoller;
import com.qihoo.unityrtc.controller.UnityRenderCallback;
import com.qihoo.unityrtc.controller.WorkerThread;
import com.unity3d.player.UnityPlayer;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Servers;
import host.ShadowFacePoints;
import host.ShadowQhFaceApi;
import host.UnityHost;
import host.WithServers;
import logger.UEHConfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Unity drives voice and video rooms through UnityRTCInterface, over the engine the schedule server picks */
public class UnityRTCInterfaceTest extends WithServers {

    /** the app as started before: the SDK's first start wrote the capture setting */
    @Before
    public void startedBefore() {
        SharedPreferencesUtils.putBoolean("key_video_capture", true);
        // Cleared so that sent() and all() read only this test's messages.
        UnityPlayer.messages.clear();
    }

    /** statics outlive a test: leave the room and drop the camera the app keeps */
    @After
    public void leaveAndReleaseCamera() {
        // Its result is ignored, because a test may already have left and then the call returns
        // -1.
        UnityRTCInterface.getInstance().leaveRoom();
        ShadowQhFaceApi.faces = null;
        // Runs the work that leaving posted to the main looper before the camera is taken down.
        shadowOf(getMainLooper()).idle();
        // The recorder controller sits in a static field of BaseInContoller. It is destroyed and
        // set to null so the next test builds a fresh camera.
        HostInRecorderController camera = ReflectionHelpers.getStaticField(BaseInContoller.class, "mRecorderController");
        if (camera != null) {
            camera.destroy();
            ReflectionHelpers.setStaticField(BaseInContoller.class, "mRecorderController", null);
        }
    }

    @Test
    public void roomOverZegoWithACrashLeftFromLastRun() throws Exception {
        // An empty first argument is refused at once with -1.
        assertEquals(-1, rtc("createRoom \"\" tok"));
        // The uncaught exception goes to the app's default handler, which leaves a crash file at
        // the UEH path for the room run below to find.
        Thread app = new Thread(() -> { throw new IllegalStateException("boom"); }); // to the app's DefaultUEH
        app.start();
        app.join();
        // Zego needs no injected join, so peerJoins is null and only frames on stream 2001 are
        // injected.
        roomWithAPeer("zego", "alice", "bob", "2001", null, "com.zego.zegoavkit2.ZegoAVKit remotePeerFrame 2001");
        assertTrue(sent("onErrorInfo").contains("java.lang.IllegalStateException: boom"));
        // Once reported through onErrorInfo, the crash file is gone.
        assertFalse(new File(UEHConfig.getInstance().getUEHPath()).exists());
    }

    @Test
    public void roomOver360() throws Exception {
        // On the 360 engine the peer's stream id is its name, and its join into the room's sn is
        // injected before any frame.
        roomWithAPeer("Qlive", "alice", "bob", "bob", "host.ShadowGPWebRtcManager remotePeerJoins %s bob",
                "host.ShadowGPWebRtcManager remotePeerFrame %s bob");
    }

    @Test
    public void a360LeaveReportedOnTheWorkerWhileTheControllerHoldsItLeavesWithoutACrash() throws Exception {
        System.setProperty("schedule.isp", "Qlive");
        try {
            hostRoom("alice");
            Object controller = ReflectionHelpers.getField(ReflectionHelpers.getField(UnityRTCInterface.getInstance(), "uRtc"), "userController");
            WorkerThread worker = ReflectionHelpers.getField(controller, "mWorker");
            Handler onTheWorker = ReflectionHelpers.getField(worker, "mWorkerHandler");
            // Posting leaveRoom onto the worker's own handler makes the leave, and the report it
            // triggers, run on the worker thread itself.
            onTheWorker.post(() -> UnityRTCInterface.getInstance().leaveRoom()); // its leave report comes while the controller holds the worker
            // Waits up to 5 s. The worker must have ended and left no crash file.
            worker.join(5000);
            assertFalse(worker.isAlive());
            assertFalse(new File(UEHConfig.getInstance().getUEHPath()).exists());
        } finally {
            System.clearProperty("schedule.isp");
        }
    }

    @Test
    public void roomOverAgora() throws Exception {
        // On agora, users are numeric: the host's nick is "7" and the peer is 2002 on stream 3002.
        roomWithAPeer("agora", "7", "2002", "3002", "io.agora.rtc.RtcEngine remotePeerJoins %s 2002",
                "io.agora.rtc.RtcEngine remotePeerFrame %s 2002");
    }

    @Test
    public void guestJoinsAndHearsWhatTheEngineTells() throws Exception {
        // An empty token is refused with -1. With a token the join returns 0 and its outcome
        // arrives later as a message.
        assertEquals(-1, rtc("joinRoom 3001 carol \"\""));
        assertEquals(0, rtc("joinRoom 3001 carol tok"));
        UnityHost.settle();
        String own = sent("onJoinSuccess"); // its own sn, its stream id
        assertNotEquals("3001", own);
        assertEquals(0, rtc("startPullAudioStream dave 3002"));
        // Stream 3002 stops with reason 5, carol goes offline with reason 1, and then the guest's
        // own stream stops with reason 3.
        UnityHost.execute("com.zego.zegoavkit2.ZegoAVKit cloudStopsStream 3002 5");
        UnityHost.execute("com.qihoo.unityrtc.controller.HostInCallback onUserOffline carol 1");
        UnityHost.execute("com.zego.zegoavkit2.ZegoAVKit cloudStopsStream " + own + " 3");
        UnityHost.settle();
        // The stopped peer stream reaches Unity under the pulled user's name, dave. Two
        // onConnectionLost messages follow in order: "error" first, then an empty one.
        assertEquals("dave", sent("onUserOfflinePassive"));
        assertEquals(Arrays.asList("error", ""), all("onConnectionLost"));
    }

    @Test
    public void guestWithItsOwnSnJoinsA360RoomOnlyWhileItHasAHost() throws Exception {
        List<String> hostSide = new CopyOnWriteArrayList<>();
        System.setProperty("schedule.isp", "Qlive");
        try {
            // On 360, the call returns 0 for a room nobody hosts, but the failure arrives later as
            // onJoinError "err=4". leaveRoom still returns 0 afterwards.
            assertEquals(0, rtc("joinRoom lonely gina tokG"));
            UnityHost.settle();
            assertEquals("err=4", sent("onJoinError"));
            assertEquals(0, rtc("leaveRoom"));

            // The second element of the schedule result is the room id used to seat a separate
            // host engine.
            String room = (String) QHLiveCloudHostInPrepareTest.schedule("sid-" + System.nanoTime(), null)[1];
            // Only own-join and user-offline callbacks are recorded. So gina's arrival leaves no
            // entry on the host side, while her leaving shows as "gina left".
            QHLiveCloudUse360 host = new QHLiveCloudUse360(RuntimeEnvironment.getApplication(), true, new QHLiveCloudEngineEventHandler() {
                public void onJoinChannelSuccess(String channel, String uid, int elapsed) { hostSide.add(uid + " joined"); }
                public void onUserOffline(String uid, int reason) { hostSide.add(uid + " left"); }
            });
            host.joinChannel(room, "hana", 1);
            UnityHost.settle();
            assertEquals(0, rtc("joinRoom " + room + " gina tokG"));
            UnityHost.settle();
            // The guest is told its own numeric sn, not the room id.
            assertNotEquals(room, sent("onJoinSuccess"));
            assertTrue(sent("onJoinSuccess").matches("\\d+"));
            assertEquals(0, rtc("leaveRoom"));
            UnityHost.settle();
            assertEquals(Arrays.asList("hana joined", "gina left"), hostSide);
            host.leaveChannel();
            host.destroy();
        } finally {
            System.clearProperty("schedule.isp");
        }
    }

    @Test
    public void refusedScheduleAndEngineErrorReachUnity() throws Exception {
        // With the schedule refused, createRoom still returns 0. The failure reaches Unity
        // afterwards as onCreateError "errCode is -1".
        System.setProperty("schedule.refuse", "true");
        try {
            assertEquals(0, rtc("createRoom alice tok"));
            UnityHost.settle();
        } finally {
            System.clearProperty("schedule.refuse");
        }
        assertEquals("errCode is -1", sent("onCreateError"));
        // Returns 0 here, so the failed create still left something to leave.
        assertEquals(0, rtc("leaveRoom"));

        System.setProperty("schedule.isp", "Qlive");
        try {
            assertEquals(0, rtc("createRoom alice tok"));
            UnityHost.settle();
            String sn = sent("onCreateSuccess");
            // Bob takes the host's seat, so alice's join into her own room fails later with
            // "err=3".
            UnityHost.execute("host.ShadowGPWebRtcManager remotePeerJoins " + sn + " bob"); // the host's seat is taken
            assertEquals(0, rtc("joinRoom " + sn + " alice tok"));
            UnityHost.settle();
        } finally {
            System.clearProperty("schedule.isp");
        }
        assertEquals("err=3", sent("onJoinError"));
    }

    @Test
    public void micPushAndPreviewOnTheEnginesCamera() throws Exception {
        WithServers.glEsVersion(0x20000); // no beauty: the engine opens the camera
        // Refused with -1 before there is a room.
        assertEquals(-1, rtc("muteLocalAudioStream true"));
        hostRoom("alice");
        // Cleared after the room is made, so mutes() reads only the reports from this point on.
        Servers.received.clear();
        assertEquals(0, rtc("muteLocalAudioStream false"));
        assertEquals(0, rtc("startPush true"));
        UnityHost.settle();
        Object zego = ReflectionHelpers.getField(QHLiveCloudEngine.getInstance(), "mHostInEngine");
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(zego, "mSDKVideoRecorder"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The local size Unity is given is the engine camera's preview size.
        assertEquals(size.width, rtc("getLocalWidth"));
        assertEquals(size.height, rtc("getLocalHeight"));
        assertEquals(0, rtc("stopPush"));
        rtc("closeMic");
        UnityHost.settle();
        // Stopping the push and closing the mic releases the engine's camera.
        assertTrue(shadowOf(camera).isReleased());
        // The seven mute reports, in the order the engine sent them.
        assertEquals(Arrays.asList("audio false", "audio false", "video false", "audio true", "video true",
                "audio true", "video true"), mutes());
    }

    @Test
    public void gpuCameraInARoomFeedsThePushAndPlacesStickersThenServesUnityWithoutARoom() throws Exception {
        // One face with 95 points, so face detection finds a face to place the sticker on.
        QhFaceInfo face = new QhFaceInfo();
        face.pointsNum = 95;
        ShadowQhFaceApi.faces = new QhFaceInfo[]{face};
        ShadowFacePoints.placed.clear();
        System.setProperty("schedule.isp", "agora"); // its video source takes the frames read back from GL
        try {
            assertEquals(0, rtc("createRoom 7 tok"));
            // Polls up to 250 times 20 ms, about 5 s, for the room's sn.
            for (int i = 0; i < 250 && sent("onCreateSuccess") == null; i++) {
                Thread.sleep(20); // the main thread is busy until the room is made: the camera is made after
            }
        } finally {
            System.clearProperty("schedule.isp");
        }
        assertEquals(0, rtc("joinRoom " + sent("onCreateSuccess") + " 7 tok"));
        UnityHost.settle();
        assertEquals(0, rtc("startPush true"));
        // A positive texture id means the GPU camera exists and feeds the push.
        assertTrue((int) rtc("getOffScreenTexture 360 640") > 0);
        UnityHost.settle();
        assertEquals(0, rtc("openFaceu cat " + sticker()));
        assertEquals(0, rtc("startDetectFace"));
        // Draws until at least one more frame has gone to the agora video source and sticker
        // points were placed, again at most about 5 s.
        int sent = RtcEngine.sentFrames();
        for (int i = 0; i < 250 && (RtcEngine.sentFrames() == sent || ShadowFacePoints.placed.isEmpty()); i++) {
            assertEquals(0, rtc("drawFrame"));
            Thread.sleep(20);
        }
        assertTrue(RtcEngine.sentFrames() > sent);
        assertFalse(ShadowFacePoints.placed.isEmpty());
        assertEquals(0, rtc("stopDetectFace"));
        assertEquals(0, rtc("stopFaceu"));
        // The local width follows the 360 asked for in getOffScreenTexture.
        assertEquals(360, rtc("getLocalWidth"));
        assertEquals(0, rtc("leaveRoom"));
        UnityHost.settle();

        // Leaving dropped the camera, so the first request after it returns -1 while the main
        // thread makes a new one.
        assertEquals(-1, rtc("getOffScreenTexture 360 640")); // the camera is made on the main thread first
        UnityHost.settle();
        int texture = (int) rtc("getOffScreenTexture 360 640");
        assertTrue(texture > 0);
        rtc("startPreview");
        // An empty sticker path is refused with -1, while "init" is accepted.
        assertEquals(-1, rtc("openFaceu cat \"\""));
        assertEquals(0, rtc("openFaceu init"));
        assertEquals(0, rtc("openFaceu cat " + sticker()));
        assertEquals(0, rtc("drawFrame"));
        assertEquals(0, rtc("stopFaceu"));
        assertEquals(0, rtc("releaseOffScreenTexture " + texture));
        rtc("stopPreview");
        assertEquals(0, rtc("openBeauty true"));
    }

    @Test
    public void anOffScreenTextureAskedForWithoutBeautyIsMadeOnceTheDeviceHasIt() throws Exception {
        WithServers.glEsVersion(0x20000); // no beauty: no camera of its own is made
        // At OpenGL ES 2.0 every request is -1. At 3.0 the first request is still -1, and a
        // texture comes only after settle.
        assertEquals(-1, rtc("getOffScreenTexture 360 640"));
        WithServers.glEsVersion(0x30000);
        assertEquals(-1, rtc("getOffScreenTexture 360 640")); // the camera is made on the main thread first
        UnityHost.settle();
        assertTrue((int) rtc("getOffScreenTexture 360 640") > 0);
    }

    @Test
    public void remoteFramesDroppedByAStoppedPullOrReadByUnitysPluginGiveTheirWriteSlotsBack() throws Exception {
        hostRoom("alice");
        BaseInContoller controller = ReflectionHelpers.getField(ReflectionHelpers.getField(UnityRTCInterface.getInstance(), "uRtc"), "userController");
        // The frame arguments after the stream id, 4 and 2, are the frame's width and height.
        String frame = "com.zego.zegoavkit2.ZegoAVKit remotePeerFrame 2001 4 2";
        controller.pullRemoteVideo("bob", "2001");
        assertEquals(0, rtc("convertUser bob 2001 true"));
        for (int i = 0; i < 4; i++) UnityHost.execute(frame); // the 4 write slots, unread
        // Stopping and restarting the pull must hand the four unread slots back, or the fifth
        // frame would find no slot and no frame would be available.
        controller.stopPullRemoteVideo();
        controller.pullRemoteVideo("bob", "2001");
        UnityHost.execute(frame);
        assertEquals(true, rtc("hasAvailableFrame"));

        assertEquals(0, rtc("convertUser bob 2001 true"));
        // Six frames against four slots pass only if reading through getByteBuffer frees each
        // slot.
        for (int i = 0; i < 6; i++) { // the native plugin reads each frame through the static getter
            UnityHost.execute(frame);
            assertNotNull(UnityRenderCallback.getByteBuffer());
        }
    }

    @Test
    public void aJobRunFromTheMainThreadRunsOnThePool() throws Exception {
        Thread[] ranOn = new Thread[1];
        CountDownLatch done = new CountDownLatch(1);
        // Called from the test thread, which is the main looper's thread, yet the job must run on
        // another thread.
        LibTaskController.run(() -> { ranOn[0] = Thread.currentThread(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void beautyAndStickersFollowTheDevicesOpenGl() throws Exception {
        // The default OpenGL ES version supports both features, and version 2.0 supports neither.
        assertEquals(true, rtc("isSupportBeauty"));
        assertEquals(true, rtc("isSupportFaceu"));
        WithServers.glEsVersion(0x20000);
        assertEquals(false, rtc("isSupportBeauty"));
        assertEquals(false, rtc("isSupportFaceu"));
    }

    @Test
    public void initSdkReachesTheSdkOnce() throws Exception {
        // Resetting hasInited lets initSDK run again in this test. Two calls then send exactly one
        // app_start event.
        ReflectionHelpers.setField(UnityBridgeSDK.getInstance(), "hasInited", false);
        Servers.received.clear();
        rtc("initSDK");
        rtc("initSDK");
        UnityHost.settle();
        long starts = Servers.received.stream().filter(r -> r.contains("\"event\":\"app_start\"")).count();
        assertEquals(1, starts);
    }

    /** over the isp the schedule server picks: a room created and joined, a peer's frames pulled one after another, left */
    private void roomWithAPeer(String isp, String nick, String peer, String stream, String peerJoins, String peerFrame) throws Exception {
        // The frame size 4 by 2 at 4 bytes per pixel gives 32 bytes per frame. Each frame is
        // recycled, so all six fit in four slots.
        System.setProperty("schedule.isp", isp);
        try {
            String sn = hostRoom(nick);
            if (peerJoins != null) UnityHost.execute(String.format(peerJoins, sn));
            assertEquals(0, rtc("startPullAudioStream " + peer + " " + stream));
            assertEquals(0, rtc("convertUser " + peer + " " + stream + " true"));
            for (int i = 0; i < 6; i++) { // more frames than the 4 write slots: each recycled one comes back
                UnityHost.execute(String.format(peerFrame, sn) + " 4 2");
                assertEquals(true, rtc("hasAvailableFrame"));
                assertEquals(4 * 2 * 4, ((byte[]) rtc("getTextureData")).length);
                rtc("recycleTextureData");
            }
            // With every frame recycled, nothing is pending and the data is an empty array.
            assertEquals(0, ((byte[]) rtc("getTextureData")).length);
            assertEquals(4, rtc("getRemoteWidth"));
            assertEquals(2, rtc("getRemoteHeight"));
            assertEquals(0, rtc("stopPullAudioStream " + peer + " " + stream));
            assertEquals(0, rtc("leaveRoom"));
            // A second leave returns -1, and after leaving the texture data is null.
            assertEquals(-1, rtc("leaveRoom"));
            assertNull(rtc("getTextureData"));
        } finally {
            System.clearProperty("schedule.isp");
        }
    }

    /** a sticker folder: its config and the one frame it names */
    private static File sticker() throws Exception {
        // The config names one texture, "ear", with one frame, so its only image is ear/ear0.png,
        // copied from the filter.png asset.
        File dir = Files.createTempDirectory("cat").toFile();
        Files.write(new File(dir, "config").toPath(), ("{\"name\":\"cat\",\"id\":\"1\",\"type\":0,\"loop\":1,\"music\":\"\","
                + "\"texture\":[{\"mid_Type\":0,\"scale_Type\":1,\"scale_ratio\":\"1\",\"mframeCount\":1,\"imageName\":\"ear\"}]}").getBytes());
        new File(dir, "ear").mkdir();
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("filter.png"), new File(dir, "ear/ear0.png").toPath());
        return dir;
    }

    /** a room created, then joined by its host: its sn */
    private static String hostRoom(String nick) throws Exception {
        // Returns the sn from onCreateSuccess after checking that the host's join reports the same
        // sn.
        assertEquals(0, rtc("createRoom " + nick + " tok"));
        UnityHost.settle();
        String sn = sent("onCreateSuccess");
        assertEquals(0, rtc("joinRoom " + sn + " " + nick + " tok"));
        UnityHost.settle();
        assertEquals(sn, sent("onJoinSuccess"));
        return sn;
    }

    /**
     * The call is the method name followed by space-separated arguments, with "" for an empty
     * string, e.g. "joinRoom 3001 carol tok".
     */
    private static Object rtc(String call) throws Exception {
        return UnityHost.execute("com.qihoo.unityrtc.UnityRTCInterface " + call);
    }

    /**
     * m[1] is the Unity method and m[2] its argument, kept in the order they were sent.
     */
    private static List<String> all(String method) {
        List<String> args = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            if (m[1].equals(method)) args.add(m[2]);
        }
        return args;
    }

    /**
     * The last argument sent to that method, or null if none was sent.
     */
    private static String sent(String method) {
        List<String> args = all(method);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    /** the engine's mute reports (stat 309), in order: "audio true" ... */
    private static List<String> mutes() {
        // Keeps only reports with code 309 that also carry type and muted. For example, type
        // "video" with muted true gives "video true".
        List<String> mutes = new ArrayList<>();
        Pattern muted = Pattern.compile("\"muted\":(\\w+)");
        Pattern type = Pattern.compile("\"type\":\"(\\w+)\"");
        for (String r : Servers.received) {
            Matcher m = muted.matcher(r), t = type.matcher(r);
            if (r.contains("\"code\":309") && m.find() && t.find()) mutes.add(t.group(1) + " " + m.group(1));
        }
        return mutes;
    }
}
