/*
 * Runs QHLiveCloudUseZego against the ZegoAVKit test double and the test servers. Each test starts
 * from a freshly scheduled session and joins under the scheduled sn. It then checks the handler's
 * events, the frame counts and the hostin_stat reports for its sid. awaitStat is public and static
 * so other engine tests, such as the agora one, can wait on the same reports.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.unityrtc.controller.UnityRenderCallback;
import com.zego.zegoavkit2.ZegoAVKit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Servers;
import host.WithServers;

import static com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepareTest.schedule;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QHLiveCloudUseZegoTest extends WithServers {

    private final List<String> events = new ArrayList<>();
    private String sid;
    private String sn;
    private QHLiveCloudUseZego zego;

    /** scheduled as a host, then the engine QHLiveCloudEngine creates for isp zego */
    @Before
    public void scheduledEngine() throws Exception {
        sid = "sid-" + System.nanoTime();
        sn = (String) schedule(sid, null)[1];
        QHLiveCloudConfig config = QHLiveCloudConfig.getInstance();
        zego = new QHLiveCloudUseZego(RuntimeEnvironment.getApplication(), config.getAppid(), config.getToken(), true, true,
                new QHLiveCloudEngineEventHandler() {
                    public void onJoinChannelSuccess(String channel, String uid, int elapsed) { events.add("join " + channel + " " + uid); }
                    public void onError(int err, int errExt) { events.add("error " + err + " " + errExt); }
                    public void onLeaveChannel(RtcStats stats) { events.add("leave"); }
                    public void onConnectionLost(int reason) { events.add("lost " + reason); }
                    public void onUserOffline(String uid, int reason) { events.add("offline " + uid + " " + reason); }
                });
    }

    @Test
    public void sessionJoinsPublishesPullsMutesAndLeaves() throws Exception {
        assertEquals(0, zego.joinChannel(sn, "u1", 1));
        idle();
        assertEquals(Arrays.asList("join " + sn + " u1"), events);

        UnityRenderCallback render = new UnityRenderCallback();
        render.setCurUid("u2");
        // The user id goes first and the stream id second. Remote frames are then addressed by
        // stream id, and removeRemoteVideo takes the two the other way round.
        assertEquals(0, zego.setRemoteVideoExternalRender("u2", "2001", render));
        assertEquals(1, ZegoAVKit.remotePeerFrame("2001", 4, 4));
        assertTrue(render.hasAvailableFrame());
        assertEquals(4, render.getRemoteWidth());
        assertEquals(0, zego.removeRemoteVideo("2001", "u2"));
        assertEquals(0, ZegoAVKit.remotePeerFrame("2001", 4, 4));
        zego.setRemoteVideoExternalRender("u3", "2002", render);
        // The cloud stopping stream 2002 with reason 5 reaches the handler as onUserOffline for
        // u3, the user bound to that stream, with reason 1.
        ZegoAVKit.cloudStopsStream("2002", 5);

        assertEquals(0, zego.muteLocalAudioStream(true));
        assertEquals(0, zego.leaveChannel());
        idle();
        assertEquals(Arrays.asList("join " + sn + " u1", "offline u3 1", "leave"), events);
        // Each code is awaited separately, so the order of this array need not follow the order of
        // the reports.
        for (int code : new int[]{301, 302, 309, 310, 312, 304, 305}) awaitStat(sid, code);
    }

    @Test
    public void refusedLoginAndLostConnectionReachTheHandler() throws Exception {
        zego.joinChannel(sn, "", 1);
        idle();
        // An empty uid gets the login refused, reported as error 3601 with ZegoAVKit.LOGIN_REFUSED
        // as errExt.
        assertEquals(Arrays.asList("error 3601 " + ZegoAVKit.LOGIN_REFUSED), events);

        zego.joinChannel(sn, "u1", 1);
        idle();
        ZegoAVKit.cloudStopsStream(sn, 3);
        idle();
        // Stopping the stream under the room sn with reason 3 reaches the handler as
        // onConnectionLost with -201. Index 2 skips the two entries recorded before it.
        assertEquals("lost -201", events.get(2));
    }

    @Test
    public void localCaptureReachesTheLocalRenderAndZego() throws Exception {
        List<String> local = new ArrayList<>();
        zego.setLocalVideoExternalRender((buffer, width, height) -> local.add(width + "x" + height));
        assertEquals(0, zego.startPreview());
        zego.joinChannel(sn, "u1", 1);
        idle();
        ZegoAVKit kit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
        // Later counts are taken relative to this baseline, so frames captured before this point
        // do not affect the checks.
        int captured = kit.capturedFrames();

        // The camera is read through the recorder's private field, because the test needs it to
        // fire a preview callback.
        Camera camera = (Camera) field(field(zego, "mSDKVideoRecorder"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        zego.getVideoSource().deliverFrame(new byte[16 * 16 * 3 / 2], 16, 16, 0, 0, 0, 0, 0, 0, 3);
        // the camera's own first frame, then this one
        assertEquals(Arrays.asList(size.width + "x" + size.height, size.width + "x" + size.height), local);
        assertEquals(captured + 2, kit.capturedFrames());
        // A 4x2 frame at 4 bytes per pixel is 32 bytes, and it still counts as a third captured
        // frame.
        zego.getVideoSource().deliverFrame(new byte[4 * 2 * 4], 4, 2, 0, 0, 0, 0, 0, 0, 4); // RGBA, as the GPU camera's
        assertEquals(captured + 3, kit.capturedFrames());
        assertNotNull(zego.getVideoSource().getSurfaceTexture(16, 16));
        zego.stopPreview();
        zego.leaveChannel();
        idle();
    }

    @Test
    public void theLocalViewOfAnExternalRenderIsSetUp() {
        QHLiveCloudConfig config = QHLiveCloudConfig.getInstance();
        QHLiveCloudUseZego external = new QHLiveCloudUseZego(RuntimeEnvironment.getApplication(), config.getAppid(),
                config.getToken(), false, true, new QHLiveCloudEngineEventHandler() { });
        assertEquals(0, external.setupLocalVideo(new View(RuntimeEnvironment.getApplication()), 1, "u1"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitStat(String sid, int code) throws InterruptedException {
        // Polls the received reports every 20 ms, 250 times, so a code gets about 5 seconds. A
        // matching report must be a hostin_stat for this sid with "code": followed by the code.
        for (int i = 0; i < 250; i++) {
            for (String r : Servers.received) {
                if (r.contains("\"hostin_stat\"") && r.contains("\"sid\":\"" + sid + "\"") && r.contains("\"code\":" + code)) return;
            }
            Thread.sleep(20);
        }
        fail("no stat " + code);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would not be found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
