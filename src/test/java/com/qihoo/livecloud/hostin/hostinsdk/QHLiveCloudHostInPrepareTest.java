package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudZegoMananger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Schedule;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import host.Servers;
import host.WithServers;

import static org.junit.Assert.*;

public class QHLiveCloudHostInPrepareTest extends WithServers {

    /** schedules as HostIn (ssn null) or GuestIn (ssn = the room) do; the callback's (errorType, sn, what) */
    public static Object[] schedule(String sid, String ssn) throws Exception {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setSid(sid);
        config.setSign("tok");
        // The callback may run on another thread. The future hands its (errorType, sn, what) back,
        // and get fails the test with a timeout after 10 seconds.
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        QHLiveCloudHostInPrepare prepare = new QHLiveCloudHostInPrepare(config,
                (type, sn, what) -> answer.complete(new Object[]{type, sn, what}));
        // Requests to this URL are what Servers.received records, so the query strings can be
        // asserted below.
        prepare.setScheduleUrl("http://schedule.live.example/");
        prepare.setSsn(ssn);
        prepare.prepare();
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void hostAndGuestEachGetANewSnWithZegoCredentials() throws Exception {
        Object[] host = schedule("sid-host", null);
        String room = (String) host[1];
        assertEquals(0, host[0]);
        assertTrue(room, room.matches("\\d+"));
        QHLiveCloudConfig config = QHLiveCloudConfig.getInstance();
        assertEquals("zego", config.getIsp());
        assertEquals(room, config.getSN());
        assertEquals("sid-host", config.getLiveCloudConfig().getSid());
        // Throws if the app id the schedule stored is not a number, so this line is itself the
        // check.
        Long.parseLong(config.getAppid());
        assertEquals(32, QHLiveCloudZegoMananger.getInstance().getSignKey(config.getToken()).length);
        // A host request has no ssn parameter; the guest request below puts ssn between proto and
        // sign.
        assertTrue(Servers.received.contains("GET http://schedule.live.example/?sid=sid-host&tag=zq&proto=1&sign=tok\n"));

        Object[] guest = schedule("sid-guest", room);
        // A guest given the host's room as ssn still gets its own new sn back.
        assertNotEquals(room, guest[1]);
        assertTrue(Servers.received.contains(
                "GET http://schedule.live.example/?sid=sid-guest&tag=zq&proto=1&ssn=" + room + "&sign=tok\n"));
        assertEquals(guest[1], Schedule.getServerAddrs("sid-guest").getSn());
        // Destroying the schedule for a sid drops its cached addresses, so the lookup then returns
        // null.
        Schedule.scheduleDestroy("sid-guest");
        assertNull(Schedule.getServerAddrs("sid-guest"));
    }

    @Test
    public void aRefusedScheduleFails() throws Exception {
        System.setProperty("schedule.refuse", "true");
        try {
            // A refused schedule reports errorType -1 and no sn.
            assertArrayEquals(new Object[]{-1, null, "schedule failed, event:5"}, schedule("sid-refused", null));
        } finally {
            System.clearProperty("schedule.refuse");
        }
    }
}
