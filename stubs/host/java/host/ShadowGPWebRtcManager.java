// Stand-in for the 360 RTC core, libGPWebrtc's core_* natives of GPWebRtcManager (with the RTC cloud behind it), as
// a Robolectric shadow. Answers as the core does: handles > 0 (0 or -1 refused), 0 for success, -1 for an unknown
// handle; the connect, channel and stream callbacks come on the core's own thread ("GPWebrtc core").
// - A session is found in its room by its schedule: the room the scheduling server recorded for its sid (the room its
//   schedule asked for: a host's own sn, a guest's ssn; the core is handed the sid). Without one, connecting fails
//   (onStreamConnectFail); else onConnect, onStreamConnect, and onChannelAdd(uid, gid) for each member already
//   publishing in the room.
// - The host publishes as gid 1; a guest applies (core_apply_guest) and gets onChannelStart(gid) with the room's next
//   gid, or onChannelStartFailed while the room has no host. A publish (core_add_pub) is refused for a size, fps or
//   bitrate <= 0, or a gid that isn't the session's or is taken in the room. A started publish makes the session a
//   member: the room's other sessions get onChannelAdd(uid, gid); its end (stop, quit guest, destroy) onChannelStop(gid).
// - A subscription (core_add_sub, gid 0 = the room's host) takes a member's frames while started and not muted.
// - Frames published (core_pub_on_frame / core_pub_on_texture, while started and the video not muted) are counted.
// - core_get_rtc_simple_state: a session's send quality, 1 (good) while it publishes, else 0 (unknown).
// - notify_rtc_stream_status reports the key=value list to the stats server (Stats, event "rtc_stream_status").
// Remote peers are played by the static remotePeerJoins / remotePeerFrame / remotePeerLeaves (a test, or a try
// through the start: "host.ShadowGPWebRtcManager remotePeerJoins <room> <uid>").
package host;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcManager;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebrtcEventCallback;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcSimpleState;
import com.qihoo.livecloud.tools.Stats;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@Implements(GPWebRtcManager.class)
public class ShadowGPWebRtcManager {

    private static final ExecutorService CORE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GPWebrtc core");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static int handles;

    private static class Room {
        final Map<Integer, String> members = new LinkedHashMap<>(); // gid -> uid, who publishes
        final List<Session> sessions = new ArrayList<>();
        int nextGid = 2;
    }

    private static class Session {
        final String sid;
        final String uid;
        final boolean host;
        final GPWebrtcEventCallback callback;
        Room room;
        int gid;
        int pub;
        boolean publishing;
        boolean videoMuted;
        int frames;
        final Map<Integer, Sub> subs = new HashMap<>();

        Session(String sid, String uid, boolean host, GPWebrtcEventCallback callback) {
            this.sid = sid;
            this.uid = uid;
            this.host = host;
            this.callback = callback;
            this.gid = host ? 1 : 0;
        }
    }

    private static class Sub {
        final VideoRenderer.Callbacks view;
        final int gid;
        boolean started;
        boolean videoMuted;

        Sub(VideoRenderer.Callbacks view, int gid) {
            this.view = view;
            this.gid = gid;
        }
    }

    @Implementation
    protected int core_create_session(Context context, int bitrate, String sid, String uid, int main,
                                      GPWebrtcEventCallback callback) {
        synchronized (sessions) {
            if (callback == null || TextUtils.isEmpty(sid) || TextUtils.isEmpty(uid)) {
                return -1;
            }
            sessions.put(++handles, new Session(sid, uid, main != 0, callback));
            return handles;
        }
    }

    @Implementation
    protected int core_session_connect(int handleCall) {
        final Session s = session(handleCall);
        if (s == null) {
            return -1;
        }
        CORE.execute(() -> {
            String room = ScheduleServer.roomOf(s.sid);
            Map<Integer, String> members = null;
            synchronized (sessions) {
                if (!TextUtils.isEmpty(room) && sessions.containsValue(s)) {
                    s.room = rooms.computeIfAbsent(room, sn -> new Room());
                    s.room.sessions.add(s);
                    members = new LinkedHashMap<>(s.room.members);
                }
            }
            if (members == null) {
                s.callback.onStreamConnectFail();
                return;
            }
            s.callback.onConnect();
            s.callback.onStreamConnect();
            for (Map.Entry<Integer, String> m : members.entrySet()) {
                s.callback.onChannelAdd(m.getValue(), m.getKey());
            }
        });
        return 0;
    }

    @Implementation
    protected int core_apply_guest(int handleCall) {
        final Session s = session(handleCall);
        if (s == null) {
            return -1;
        }
        CORE.execute(() -> {
            int gid = 0;
            synchronized (sessions) {
                if (s.room != null && !s.host && s.room.members.containsKey(1)) {
                    gid = s.gid = s.room.nextGid++;
                }
            }
            if (gid > 0) {
                s.callback.onChannelStart(gid);
            } else {
                s.callback.onChannelStartFailed();
            }
        });
        return 0;
    }

    @Implementation
    protected int core_pub_create_hwcodec(int handleCall, EglBase.Context eglBaseContext) {
        return session(handleCall) != null && eglBaseContext != null ? 0 : -1;
    }

    @Implementation
    protected int core_pub_create_surface_helper(int handleCall, EglBase.Context eglBaseContext) {
        return core_pub_create_hwcodec(handleCall, eglBaseContext);
    }

    @Implementation
    protected int core_add_pub(int handleCall, int width, int height, int fps, int bitrate, int hybird, int ssrc, int mode) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            if (s == null || s.room == null || s.pub != 0 || width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0
                    || ssrc <= 0 || ssrc != s.gid || s.room.members.containsKey(ssrc)) {
                return 0;
            }
            s.pub = ++handles;
            return s.pub;
        }
    }

    @Implementation
    protected int core_pub_start(int handleCall, int handlePub) {
        synchronized (sessions) {
            Session s = publisher(handleCall, handlePub);
            if (s == null || s.publishing) {
                return -1;
            }
            s.publishing = true;
            s.room.members.put(s.gid, s.uid);
            tell(s.room, s, cb -> cb.onChannelAdd(s.uid, s.gid));
            return 0;
        }
    }

    @Implementation
    protected int core_pub_stop(int handleCall, int handlePub) {
        synchronized (sessions) {
            Session s = publisher(handleCall, handlePub);
            if (s == null) {
                return -1;
            }
            unpublish(s);
            return 0;
        }
    }

    @Implementation
    protected void core_del_pub(int handleCall, int handlePub) {
        synchronized (sessions) {
            Session s = publisher(handleCall, handlePub);
            if (s != null) {
                unpublish(s);
                s.pub = 0;
            }
        }
    }

    @Implementation
    protected void core_quit_guest(int handleCall) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            if (s != null && !s.host) {
                unpublish(s);
                s.gid = 0;
            }
        }
    }

    @Implementation
    protected int core_destroy_session(int handleCall) {
        synchronized (sessions) {
            Session s = sessions.remove(handleCall);
            if (s == null) {
                return -1;
            }
            unpublish(s);
            if (s.room != null) {
                s.room.sessions.remove(s);
            }
            s.subs.clear();
            return 0;
        }
    }

    @Implementation
    protected int core_add_sub(int handleCall, SurfaceViewRenderer view, int gid, int useHw) {
        return core_add_sub(handleCall, (VideoRenderer.Callbacks) view, gid, useHw);
    }

    @Implementation
    protected int core_add_sub(int handleCall, VideoRenderer.Callbacks view, int gid, int useHw) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            int member = gid == 0 ? 1 : gid;
            if (s == null || s.room == null || view == null || !s.room.members.containsKey(member)) {
                return 0;
            }
            s.subs.put(++handles, new Sub(view, member));
            return handles;
        }
    }

    @Implementation
    protected int core_sub_start(int handleCall, int handleSub) {
        return turnSub(handleCall, handleSub, sub -> sub.started = true);
    }

    @Implementation
    protected int core_sub_stop(int handleCall, int handleSub) {
        return turnSub(handleCall, handleSub, sub -> sub.started = false);
    }

    @Implementation
    protected int core_del_sub(int handleCall, int handleSub) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            return s != null && s.subs.remove(handleSub) != null ? 0 : -1;
        }
    }

    @Implementation
    protected int core_turn_remote_video(int handleCall, int handleSub, int muted) {
        return turnSub(handleCall, handleSub, sub -> sub.videoMuted = muted != 0);
    }

    @Implementation
    protected int core_turn_remote_audio(int handleCall, int handleSub, int muted) {
        return turnSub(handleCall, handleSub, sub -> { });
    }

    @Implementation
    protected int core_turn_local_video(int handleCall, int handlePub, int muted) {
        synchronized (sessions) {
            Session s = publisher(handleCall, handlePub);
            if (s == null) {
                return -1;
            }
            s.videoMuted = muted != 0;
            return 0;
        }
    }

    @Implementation
    protected int core_turn_local_audio(int handleCall, int handlePub, int muted) {
        synchronized (sessions) {
            return publisher(handleCall, handlePub) == null ? -1 : 0;
        }
    }

    @Implementation
    protected void core_pub_on_frame(int handleCall, byte[] data, int w, int h, int ow, int oh) {
        takeFrame(handleCall, data != null && w > 0 && h > 0);
    }

    @Implementation
    protected int core_pub_on_texture(int handleCall, int textureId, float[] transformMatrix, long ts, int x, int y,
                                      int w, int h, int iw, int ih, int rotation) {
        return takeFrame(handleCall, w > 0 && h > 0) ? 0 : -1;
    }

    @Implementation
    protected int core_get_rtc_simple_state(int handleCall, GPRtcSimpleState stat) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            if (s == null || stat == null) {
                return -1;
            }
            stat.setState(s.publishing ? 1 : 0);
            return 0;
        }
    }

    @Implementation
    protected void notify_rtc_stream_status(String sid, String ctx) {
        JSONObject status = new JSONObject();
        try {
            for (String pair : ctx.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) status.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("stream status " + ctx, e);
        }
        Stats.notifyEvent("rtc_stream_status", sid, status);
    }

    /** a remote peer joins the room: its gid (1 when the room has no host yet, so it is the host), -1 if refused */
    public static int remotePeerJoins(String room, String uid) throws Exception {
        final int gid;
        synchronized (sessions) {
            if (TextUtils.isEmpty(room) || TextUtils.isEmpty(uid)) {
                return -1;
            }
            Room r = rooms.computeIfAbsent(room, sn -> new Room());
            if (r.members.containsValue(uid)) {
                return -1;
            }
            gid = r.members.containsKey(1) ? r.nextGid++ : 1;
            r.members.put(gid, uid);
            tell(r, null, cb -> cb.onChannelAdd(uid, gid));
        }
        onCore(() -> { });
        return gid;
    }

    /** a member of the room sends a width x height red frame: how many subscriptions it reached (-1: no member) */
    public static int remotePeerFrame(String room, String uid, int width, int height) throws Exception {
        List<VideoRenderer.Callbacks> views = new ArrayList<>();
        synchronized (sessions) {
            Room r = rooms.get(room);
            Integer gid = r == null ? null : gidOf(r, uid);
            if (gid == null) {
                return -1;
            }
            for (Session s : r.sessions) {
                for (Sub sub : s.subs.values()) {
                    if (sub.gid == gid && sub.started && !sub.videoMuted) views.add(sub.view);
                }
            }
        }
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        ByteBuffer[] planes = {plane(width * height, 81), plane(cw * ch, 90), plane(cw * ch, 240)};
        VideoRenderer.I420Frame frame = new VideoRenderer.I420Frame(width, height, 0, new int[]{width, cw, cw}, planes, 0);
        onCore(() -> views.forEach(v -> v.renderFrame(frame)));
        return views.size();
    }

    /** a member leaves the room: the room's sessions get onChannelStop(gid); false if it wasn't there */
    public static boolean remotePeerLeaves(String room, String uid) throws Exception {
        synchronized (sessions) {
            Room r = rooms.get(room);
            Integer gid = r == null ? null : gidOf(r, uid);
            if (gid == null) {
                return false;
            }
            r.members.remove(gid);
            tell(r, null, cb -> cb.onChannelStop(gid));
        }
        onCore(() -> { });
        return true;
    }

    /** the frames the core took from the publisher of the session of that uid (0 when there is none) */
    public static int publishedFrames(String uid) {
        synchronized (sessions) {
            return sessions.values().stream().filter(s -> s.uid.equals(uid)).mapToInt(s -> s.frames).sum();
        }
    }

    private static Session session(int handleCall) {
        synchronized (sessions) {
            return sessions.get(handleCall);
        }
    }

    private static Session publisher(int handleCall, int handlePub) {
        Session s = sessions.get(handleCall);
        return s != null && handlePub > 0 && s.pub == handlePub ? s : null;
    }

    private static void unpublish(Session s) {
        if (s.publishing) {
            int gid = s.gid; // the session's gid changes (quit guest) before the core's thread tells the room
            s.publishing = false;
            s.room.members.remove(gid);
            tell(s.room, s, cb -> cb.onChannelStop(gid));
        }
    }

    private static boolean takeFrame(int handleCall, boolean valid) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            if (s == null || !s.publishing || s.videoMuted || !valid) {
                return false;
            }
            s.frames++;
            return true;
        }
    }

    private interface SubChange {
        void apply(Sub sub);
    }

    private static int turnSub(int handleCall, int handleSub, SubChange change) {
        synchronized (sessions) {
            Session s = sessions.get(handleCall);
            Sub sub = s == null ? null : s.subs.get(handleSub);
            if (sub == null) {
                return -1;
            }
            change.apply(sub);
            return 0;
        }
    }

    private interface Event {
        void to(GPWebrtcEventCallback callback);
    }

    /** the event to the room's sessions but one, on the core's thread */
    private static void tell(Room room, Session except, Event event) {
        for (Session s : room.sessions) {
            if (s != except) CORE.execute(() -> event.to(s.callback));
        }
    }

    private static Integer gidOf(Room room, String uid) {
        for (Map.Entry<Integer, String> m : room.members.entrySet()) {
            if (m.getValue().equals(uid)) return m.getKey();
        }
        return null;
    }

    private static ByteBuffer plane(int size, int value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        return ByteBuffer.wrap(bytes);
    }

    /** runs the task on the core's thread after what waits there, and waits for it */
    private static void onCore(Runnable task) throws Exception {
        CORE.submit(task).get(10, TimeUnit.SECONDS);
    }
}
