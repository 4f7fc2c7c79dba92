// Stand-in for the native publisher behind Publish (libpublisher with transcore and openh264: sessions, encoding,
// the push, water marks, the AAC tap): a Robolectric shadow of Publish's natives. Session ids count from 1; each
// session has its own thread, on which the publisher calls back the RecorderCallBack Publish gave it, as the native
// one does: connect -> EVENT_CONNECTED and EVENT_STREAM_CONNECT to the push address (PublishSettings' rtmpPushAddr,
// else the schedule's mainAddr/sn kept for the session's sid; none -> EVENT_CONNECT_FAILED); forcereconnect ->
// EVENT_DISCONNECTED, then connected to the given address; free -> EVENT_STREAM_FINISH (free waits for it).
// Nothing goes over the network: encode counts the frames and the bytes an encoder makes of them at the set bitrates
// (a key frame every IDR interval; a video frame not of the source size is refused), which getMediaTransportInfo
// reports; while the AAC tap is on, each audio frame comes back as an ADTS frame of that size in the tap's buffer.
// addWaterMark keeps the NV21 and alpha planes it is given: waterMarks(id) lists the marks a session shows.
package host;

import com.qihoo.livecloud.recorder.Publish;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack.ERROR_CODE;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack.EVENT_CODE;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ServerAddrs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(Publish.class)
public class ShadowPublish {

    /** a water mark as the publisher holds it: position, size, NV21 and alpha planes */
    public static final class Mark {
        public final int x, y, w, h;
        public final byte[] nv21, alpha;

        Mark(int x, int y, int w, int h, byte[] nv21, byte[] alpha) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.nv21 = nv21;
            this.alpha = alpha;
        }
    }

    private static final class Session {
        final int id;
        final PublishSettings settings;
        final ExecutorService thread;
        final List<Mark> marks = new ArrayList<>();
        volatile int status = EVENT_CODE.EVENT_UNKNOWN;
        MediaSettings media;
        boolean paused, marksShown = true;
        int audioFrames, keyFrames, otherFrames;
        long bytesSent, bytesDropped;
        String ip = "";
        int port;
        ByteBuffer tap;
        int tapSize;

        Session(int id, PublishSettings settings) {
            this.id = id;
            this.settings = settings;
            thread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "publisher-" + id);
                t.setDaemon(true);
                return t;
            });
        }
    }

    private static final List<Integer> AAC_RATES = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350);
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static RecorderCallBack callback;

    /** the water marks session id shows in its video (none while hidden) */
    public static List<Mark> waterMarks(int id) {
        Session s = sessions.get(id);
        if (s == null) return new ArrayList<>();
        synchronized (s) {
            return s.marksShown ? new ArrayList<>(s.marks) : new ArrayList<>();
        }
    }

    @Implementation
    protected static int init() {
        return 0;
    }

    @Implementation
    protected static int uninit() {
        for (Session s : sessions.values()) {
            s.thread.shutdownNow();
        }
        sessions.clear();
        return 0;
    }

    @Implementation
    protected static int setCallBack(RecorderCallBack cb) {
        callback = cb;
        return 0;
    }

    @Implementation
    protected static int createNewSession(PublishSettings param) {
        if (param == null) return ERROR_CODE.TERROR_INVALID_PARAM;
        int id = ids.incrementAndGet();
        sessions.put(id, new Session(id, param));
        return id;
    }

    @Implementation
    protected static int setMediaSetting(int id, MediaSettings param) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        if (param == null) return ERROR_CODE.TERROR_INVALID_PARAM;
        s.media = param;
        return 0;
    }

    @Implementation
    protected static int connect(int id) {
        return respawnOrConnect(id, null);
    }

    @Implementation
    protected static void respawn(int id, String sn, int snLen) {
        respawnOrConnect(id, sn.substring(0, Math.min(snLen, sn.length())));
    }

    private static int respawnOrConnect(int id, String sn) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        post(s, () -> {
            String addr = s.settings.getRtmpPushAddr();
            ServerAddrs scheduled = Schedule.getServerAddrs(s.settings.getSid());
            if ((addr == null || addr.isEmpty()) && scheduled != null && !scheduled.getMainAddr().isEmpty()) {
                addr = scheduled.getMainAddr() + "/" + (sn != null ? sn : scheduled.getSn());
            }
            if (addr == null || addr.isEmpty()) {
                report(s, EVENT_CODE.EVENT_CONNECT_FAILED, ERROR_CODE.TERROR_INVALID_PARAM, "no push address");
            } else {
                connected(s, addr);
            }
        });
        return 0;
    }

    /** LiveCloudRecorder, its one caller, passes the stream's sid and the server's ip */
    @Implementation
    protected static void forcereconnect(int id, String sid, String ip, short port) {
        Session s = sessions.get(id);
        if (s == null) return;
        post(s, () -> {
            report(s, EVENT_CODE.EVENT_DISCONNECTED, 0, null);
            connected(s, "rtmp://" + ip + ":" + port);
        });
    }

    private static void connected(Session s, String addr) {
        URI uri = URI.create(addr);
        synchronized (s) {
            s.ip = uri.getHost();
            s.port = uri.getPort() < 0 ? 1935 : uri.getPort();
        }
        report(s, EVENT_CODE.EVENT_CONNECTED, 0, addr);
        report(s, EVENT_CODE.EVENT_STREAM_CONNECT, 0, addr);
    }

    @Implementation
    protected static int pause(int id) {
        return paused(id, true);
    }

    @Implementation
    protected static int resume(int id) {
        return paused(id, false);
    }

    private static int paused(int id, boolean paused) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        s.paused = paused;
        return 0;
    }

    @Implementation
    protected static int freeSession(int id, int reason, boolean isChange) {
        Session s = sessions.remove(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        post(s, () -> report(s, EVENT_CODE.EVENT_STREAM_FINISH, reason, null));
        s.thread.shutdown();
        try {
            s.thread.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    @Implementation
    protected static int encode(int id, byte[] inData, int inLen, int type, long timestamp) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        MediaSettings m = s.media;
        if (m == null) return ERROR_CODE.TERROR_BAD_CALL_SEQUENCE;
        boolean video = type == 1;
        if (inData == null || inLen <= 0 || inLen > inData.length
                || video && inLen != m.getSourceWidth() * m.getSourceHeight() * 3 / 2) {
            return ERROR_CODE.TERROR_INVALID_PARAM;
        }
        int bytes;
        ByteBuffer tap;
        synchronized (s) {
            if (video) {
                // Every video frame counts avgBitrate / 8 / fps bytes, key frame or not (800000 at
                // 25 fps gives 4000), where a real encoder's frame sizes vary with the picture.
                bytes = m.getAvgBitrate() / 8 / Math.max(1, m.getFps());
            } else {
                long samples = inLen / Math.max(1, m.getChannelConfig() * m.getSampleDepth() / 8);
                bytes = (int) (samples * m.getTargetBitrate() / 8 / Math.max(1, m.getSampleRate()));
            }
            if (s.status != EVENT_CODE.EVENT_STREAM_CONNECT || s.paused) {
                s.bytesDropped += bytes;
                return 0;
            }
            if (!video) {
                s.audioFrames++;
            } else if ((s.keyFrames + s.otherFrames) % Math.max(1, m.getIDRInterval()) == 0) {
                s.keyFrames++;
            } else {
                s.otherFrames++;
            }
            s.bytesSent += bytes;
            tap = video ? null : s.tap;
        }
        if (tap != null) {
            int len = Math.min(7 + bytes, s.tapSize);
            int rate = AAC_RATES.indexOf(m.getSampleRate());
            int ch = m.getChannelConfig();
            byte[] adts = {(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | (rate < 0 ? 15 : rate) << 2 | ch >> 2),
                    (byte) ((ch & 3) << 6 | len >> 11), (byte) (len >> 3), (byte) ((len & 7) << 5 | 0x1F), (byte) 0xFC};
            post(s, () -> {
                synchronized (tap) {
                    tap.clear();
                    // Past the 7-byte ADTS header the frame is zeros, where an AAC encoder gives
                    // coded samples; a tap smaller than 7 bytes cuts the header itself.
                    tap.put(adts, 0, Math.min(adts.length, len)).put(new byte[len - Math.min(adts.length, len)]);
                    tap.flip();
                }
                callback.onEncodedMessage(id, 0, tap, len, timestamp);
            });
        }
        return 0;
    }

    @Implementation
    protected static void startEncodedCallback(int id, Object bytebuffer, int offset, long presentationTimeUs) {
        Session s = sessions.get(id);
        if (s == null || !(bytebuffer instanceof ByteBuffer)) return;
        synchronized (s) {
            s.tap = (ByteBuffer) bytebuffer;
            s.tapSize = Math.min(offset, s.tap.capacity());
        }
    }

    @Implementation
    protected static void stopEncodedCallback(int id) {
        Session s = sessions.get(id);
        if (s == null) return;
        synchronized (s) {
            s.tap = null;
        }
    }

    @Implementation
    protected static void userdata(int id, byte[] data, int length, boolean islast) {
        Session s = sessions.get(id);
        if (s == null || data == null) return;
        synchronized (s) {
            if (s.status == EVENT_CODE.EVENT_STREAM_CONNECT) s.bytesSent += Math.min(length, data.length);
        }
    }

    @Implementation
    protected static int getMediaTransportInfo(int id, MediaTransportInfo info) {
        Session s = sessions.get(id);
        if (s == null || info == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        synchronized (s) {
            Object[] values = {"audio_frames_sent", s.audioFrames, "video_Iframes_sent", s.keyFrames,
                    "video_Pframes_sent", s.otherFrames, "bytes_sent", s.bytesSent, "bytes_dropped", s.bytesDropped,
                    "ip", s.ip, "port", s.port};
            try {
                for (int i = 0; i < values.length; i += 2) {
                    Field f = MediaTransportInfo.class.getDeclaredField((String) values[i]);
                    f.setAccessible(true);
                    f.set(info, values[i + 1]);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return 0;
    }

    @Implementation
    protected static int getlivepushstatus(int id) {
        Session s = sessions.get(id);
        return s == null ? ERROR_CODE.TERROR_INVALID_HANDLE : s.status;
    }

    @Implementation
    protected static int setAutoadjust(int id, boolean state) {
        return sessions.containsKey(id) ? 0 : ERROR_CODE.TERROR_INVALID_HANDLE;
    }

    /** nothing congests the stand-in's push: the encoder keeps the set average bitrate */
    @Implementation
    protected static int getAdjustBitrate(int id) {
        Session s = sessions.get(id);
        return s == null || s.media == null ? 0 : s.media.getAvgBitrate();
    }

    @Implementation
    protected static int setWaterMarkState(int id, boolean state) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        synchronized (s) {
            s.marksShown = state;
        }
        return 0;
    }

    @Implementation
    protected static int addWaterMark(int id, byte[] src, int srcLen, byte[] watermark, int watermarkLen,
                                      int x, int y, int w, int h) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        if (w <= 0 || h <= 0 || x < 0 || y < 0 || srcLen != w * h * 3 / 2 || watermarkLen != w * h
                || src.length < srcLen || watermark.length < watermarkLen) {
            return ERROR_CODE.TERROR_INVALID_PARAM;
        }
        synchronized (s) {
            s.marks.add(new Mark(x, y, w, h, Arrays.copyOf(src, srcLen), Arrays.copyOf(watermark, watermarkLen)));
        }
        return 0;
    }

    @Implementation
    protected static int removeAllWaterMark(int id) {
        Session s = sessions.get(id);
        if (s == null) return ERROR_CODE.TERROR_INVALID_HANDLE;
        synchronized (s) {
            s.marks.clear();
        }
        return 0;
    }

    /** reports an event of the session on its thread, as the publisher does */
    private static void report(Session s, int event, int param, String info) {
        s.status = event;
        if (callback != null) callback.recorderState(s.id, event, param, info);
    }

    private static void post(Session s, Runnable r) {
        try {
            s.thread.execute(r);
        } catch (RejectedExecutionException e) {
            // the session was freed meanwhile
        }
    }
}
