/*
 * Drives QHLiveCloudUseAgora against the RtcEngine test double and the test servers. A session is
 * scheduled with isp agora and the engine is set up; each test then joins, pulls or sends frames.
 * It checks the handler's callbacks in arrival order and the hostin_stat reports the servers
 * received for that sid. Callbacks are posted to the main looper, so each step that should raise
 * one is followed by idle() before events is read.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.os.Looper;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.unityrtc.controller.UnityRenderCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.WithServers;
import io.agora.rtc.RtcEngine;

import static com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepareTest.schedule;
import static com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZegoTest.awaitStat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QHLiveCloudUseAgoraTest extends WithServers {

    /**
     * Each handler callback appends one line here, so tests can compare whole sequences, order
     * included.
     */
    private final List<String> events = new ArrayList<>();
    private String sid;
    private String sn;
    private QHLiveCloudUseAgora agora;

    /** scheduled as a host on isp agora, then the engine configured as WorkerThread does */
    @Before
    public void scheduledEngine() throws Exception {
        // A nanoTime suffix gives each test its own sid, so awaitStat cannot match a report left
        // by another test.
        sid = "sid-" + System.nanoTime();
        System.setProperty("schedule.isp", "agora");
        try {
            // Element 1 of the schedule result is the room sn, used as the channel name in every
            // join below.
            sn = (String) schedule(sid, null)[1];
        } finally {
            System.clearProperty("schedule.isp");
        }
        agora = new QHLiveCloudUseAgora(RuntimeEnvironment.getApplication(), QHLiveCloudConfig.getInstance().getAppid(), true,
                new QHLiveCloudEngineEventHandler() {
                    public void onJoinChannelSuccess(String channel, String uid, int elapsed) { events.add("join " + channel + " " + uid); }
                    public void onError(int err, int errExt) { events.add("error " + err + " " + errExt); }
                    public void onLeaveChannel(RtcStats stats) { events.add("leave"); }
                    public void onUserJoined(String uid, int elapsed) { events.add("joined " + uid); }
                    public void onUserOffline(String uid, int reason) { events.add("offline " + uid + " " + reason); }
                    public void onFirstRemoteVideoDecoded(String uid, int w, int h, int elapsed) { events.add("first " + uid + " " + w + "x" + h); }
                });
        agora.setChannelProfile(1);
        agora.enableVideo();
        assertEquals(0, agora.setVideoProfile(HostInConstant.VIDEO_PROFILES[6], true));
    }

    @Test
    public void sessionJoinsPullsARemoteUserAndLeaves() throws Exception {
        assertEquals(0, agora.joinChannel(sn, "alice", 1));
        idle();
        RtcEngine.remotePeerJoins(sn, 2002);
        UnityRenderCallback render = new UnityRenderCallback();
        render.setCurUid("2002");
        // The user id comes first and the stream id second here, while removeRemoteVideo below
        // takes the two the other way round.
        assertEquals(0, agora.setRemoteVideoExternalRender("2002", "3002", render));
        assertTrue(RtcEngine.remotePeerFrame(sn, 2002, 4, 4));
        assertTrue(render.hasAvailableFrame());
        assertEquals(4, render.getRemoteWidth());
        assertEquals(0, agora.removeRemoteVideo("3002", "2002"));
        // Once the remote view is removed, the same frame is no longer delivered and
        // remotePeerFrame returns false.
        assertFalse(RtcEngine.remotePeerFrame(sn, 2002, 4, 4));
        RtcEngine.remotePeerLeaves(sn, 2002, 1);

        assertEquals(0, agora.muteLocalAudioStream(true));
        assertEquals(0, agora.leaveChannel());
        idle();
        assertEquals(Arrays.asList("join " + sn + " alice", "joined 2002", "first 2002 4x4", "offline 2002 1", "leave"), events);
        // Each code is awaited on its own, for up to about 5 seconds, so the order of this array
        // does not have to match the order of the reports.
        for (int code : new int[]{301, 302, 310, 311, 312, 309, 304, 305}) awaitStat(sid, code);
    }

    @Test
    public void aJoinWithoutAChannelIsRefused() {
        agora.joinChannel("", "alice", 1);
        idle();
        // The join's return value is not checked here. The refusal shows up only as this one error
        // callback, and no join event follows it.
        assertEquals(Arrays.asList("error 3601 " + RtcEngine.ERR_INVALID_CHANNEL_NAME), events);
    }

    @Test
    public void aJoinWithoutAUidGetsOneFromTheEngineAndCanBeEncrypted() throws Exception {
        File log = File.createTempFile("agora", ".log");
        log.deleteOnExit();
        assertEquals(0, agora.setLogFile(log.getPath()));
        assertEquals(0, agora.setEncryptionSecret("s3cret"));
        // An unknown mode name is refused with a negative result, while a known one is accepted
        // with 0.
        assertTrue(agora.setEncryptionMode("rot13") < 0);
        assertEquals(0, agora.setEncryptionMode("aes-256-xts"));
        assertEquals(0, agora.joinChannel(sn, null, 1));
        idle();
        // With a null uid, the callback's uid is concatenated as the string "null".
        assertEquals(Arrays.asList("join " + sn + " null"), events);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("encrypted aes-256-xts"));
    }

    @Test
    public void localFramesReachThePreviewAndAreSentUnlessMuted() {
        QHLiveCloudVideoSourceForAgora source = new QHLiveCloudVideoSourceForAgora();
        source.attach();
        List<String> local = new ArrayList<>();
        agora.setLocalVideoExternalRender((buffer, width, height) -> local.add(width + "x" + height));
        assertEquals(0, agora.setClientRole(8));
        // This first frame comes before startPreview and is not rendered locally, so local gets
        // its 16x16 entry only from the second frame. The buffer holds width*height*3/2 bytes, 384
        // for 16x16.
        source.deliverFrame(new byte[16 * 16 * 3 / 2], 16, 16, 0, 0, 0, 0, 0, 0, 3);
        assertEquals(0, agora.startPreview());
        source.deliverFrame(new byte[16 * 16 * 3 / 2], 16, 16, 0, 0, 0, 0, 0, 0, 3);
        assertEquals(Arrays.asList("16x16"), local);

        agora.joinChannel(sn, "1001", 1);
        idle();
        source.deliverFrame(new byte[8 * 8 * 3 / 2], 8, 8, 0, 0, 0, 0, 0, 0, 3);
        assertEquals(1, RtcEngine.sentFrames());
        assertEquals(0, agora.muteLocalVideoStream(true));
        source.deliverFrame(new byte[8 * 8 * 3 / 2], 8, 8, 0, 0, 0, 0, 0, 0, 3);
        // Muting local video stops sending, so the count stays at 1. The frame still reaches the
        // local render, which is why local ends with two 8x8 entries.
        assertEquals(1, RtcEngine.sentFrames());
        assertEquals(Arrays.asList("16x16", "8x8", "8x8"), local);
        source.detach();
        agora.destroy();
    }

    private static void idle() {
        // Runs every task queued on the main looper, where the engine's callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
