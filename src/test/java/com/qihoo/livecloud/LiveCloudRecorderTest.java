/*
 * Robolectric tests of LiveCloudRecorder and its inputs, run against the test servers and shadows
 * for publishing, audio recording and media codecs. callBack turns each recorder callback into a
 * line in calls. The await helpers poll those lines, or any condition, for about 5 s. recorder()
 * builds a session with a config and callback. The tests cover scheduling, push states, reconnect,
 * stop, frame counts, watermarks, input restarts, Bluetooth SCO and reopening AvcEncoder.
 */
package com.qihoo.livecloud;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.qihoo.livecloud.recorder.AvcEncoder;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.input.WaterMarker;
import com.qihoo.livecloud.recorder.input.audio.AudioInput;
import com.qihoo.livecloud.recorder.input.camera.CameraInput;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Schedule;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.Servers;
import host.ShadowPublish;
import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LiveCloudRecorderTest extends WithServers {

    /** what the recorder called back: "state sn event param info", "schedule ...", "aac length firstByte" */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Callbacks arrive on the recorder's threads. calls is copy-on-write, so await can iterate it
     * while they append.
     */
    private final RecorderCallBack callBack = new RecorderCallBack() {
        public void recorderState(int sn, int state, int index, String str) {
            calls.add("state " + sn + " " + state + " " + index + " " + str);
        }

        public void onEncodedMessage(int session, int type, ByteBuffer bb, int length, long stamp) {
            // The first byte is masked with 0xFF, so a byte of -1 is recorded as 255.
            calls.add("aac " + type + " " + length + " " + (bb.get(0) & 0xFF));
        }

        public void snCallback(int sn, String snStr) {
        }

        public void scheduleCallback(int session, int proto, String sn, String key, String mainAddr) {
            calls.add("schedule " + session + " " + proto + " " + sn + " " + key + " " + mainAddr);
        }
    };

    /**
     * The sid goes into both the config and the publish settings, and createSession must return a
     * positive session id.
     */
    private LiveCloudRecorder recorder(String cid, String sid, String pushAddr) {
        LiveCloudRecorder.init();
        LiveCloudRecorder recorder = new LiveCloudRecorder(false);
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid(cid);
        config.setSid(sid);
        config.setSign("tok");
        recorder.setConfig(config);
        recorder.setCallBack(callBack);
        PublishSettings settings = new PublishSettings();
        settings.setSid(sid);
        settings.setRtmpPushAddr(pushAddr);
        assertTrue(recorder.createSession(settings) > 0);
        return recorder;
    }

    /**
     * Scans oldest first and returns the first line with the prefix, so awaiting the same prefix
     * twice returns the same line. It tries 500 times at 10 ms and then throws, listing calls.
     */
    private String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            for (String call : calls) if (call.startsWith(prefix)) return call;
        }
        throw new AssertionError("no " + prefix + " in " + calls);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The final assertTrue turns a timeout into an assertion failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    /** the microphone gives a 1/25 s package each 40 ms */
    private static void microphone() {
        // The source is static and serves every AudioRecord until quiet() clears it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The sleep paces reads at one per 40 ms. An interrupt returns 0 so a stopping
                    // reader is not held, and otherwise the whole requested size is reported as
                    // read.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /** an input's callback that counts what it delivers */
    private static InputCallBack counting(List<Integer> delivered) {
        // Records only the delivered length; errors are ignored.
        return new InputCallBack() {
            public void onInput(byte[] data, int length, int arg) {
                delivered.add(length);
            }

            public void onError(int errCode, int type) {
            }
        };
    }

    @After
    public void quiet() {
        // Resets the static microphone and the refusal switch so later tests get a working source
        // and an answering schedule.
        ShadowAudioRecord.clearSource();
        System.clearProperty("schedule.refuse");
    }

    @Test
    public void preparedSessionPushesToTheScheduledAddressAndStops() throws Exception {
        LiveCloudRecorder recorder = recorder("game", "rec-sid", "");
        // Proto 2 must appear in the schedule query, as the GET line below shows.
        recorder.test_setProto(2);
        recorder.prepare();
        // Fields after the split: [1] session id, [2] proto, [3] sn, [4] key, [5] main address.
        String[] schedule = await("schedule ").split(" ");
        String id = schedule[1];
        assertEquals("2 livecloud_game rtmp://push.live.example/live", schedule[2] + " " + schedule[4] + " " + schedule[5]);
        assertTrue(Servers.received.contains("GET http://g.live.example/?sid=rec-sid&tag=0&proto=2&sign=tok\n"));

        recorder.start();
        // The expected push address is the scheduled main address followed by "/" and the sn.
        String addr = "rtmp://push.live.example/live/" + schedule[3];
        // State 7 with index 0 carries the address being pushed to.
        await("state " + id + " 7 0 " + addr);
        assertEquals(7, recorder.getLivePushStatus());
        recorder.forceReconnect("rec-sid", "127.0.0.2", (short) 1936);
        await("state " + id + " 7 0 rtmp://127.0.0.2:1936");

        // stop(3) reports state 8 with index 3 and an empty string.
        recorder.stop(3);
        await("state " + id + " 8 3 ");
        // After stop, the sid's cached server addresses must be gone and the push status must read
        // -3.
        await(() -> Schedule.getServerAddrs("rec-sid") == null && recorder.getLivePushStatus() == -3);
        recorder.release();
    }

    @Test
    public void refusedScheduleFailsAndNothingConnects() throws Exception {
        // The test schedule server refuses queries while this property is set.
        System.setProperty("schedule.refuse", "true");
        LiveCloudRecorder recorder = recorder("bralefen", "refused-sid", "");
        recorder.prepare();
        // A refused schedule reports proto 0 with a null sn, key and address, and the query goes
        // to a second host.
        assertTrue(await("schedule ").endsWith(" 0 null null null"));
        assertTrue(Servers.received.contains("GET http://g2.live.example/?sid=refused-sid&tag=0&proto=1&sign=tok\n"));
        recorder.start();
        // Start without an address reports state 2 with index -2.
        assertTrue(await("state ").endsWith(" 2 -2 no push address"));
        recorder.stop(0);
    }

    @Test
    public void cameraMicrophoneAndExternalFramesAreEncodedAndTheMicrophoneSurvivesPause() throws Exception {
        microphone();
        Camera camera = Camera.open();
        Camera.Size preview = camera.getParameters().getPreviewSize();
        MediaSettings media = new MediaSettings();
        media.setSourceWidth(preview.width);
        media.setSourceHeight(preview.height);
        LiveCloudRecorder recorder = recorder("game", "push-sid", "rtmp://127.0.0.1/live/push");
        recorder.setInput(RuntimeEnvironment.getApplication(), 0, camera, media);
        recorder.startRecordAAC();
        recorder.start();
        // The inner await takes the session id from the first state line.
        await("state " + await("state ").split(" ")[1] + " 7 0 rtmp://127.0.0.1/live/push");

        // An NV21 frame is width*height*3/2 bytes, so 640x480 would give 460800.
        byte[] frame = new byte[preview.width * preview.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(camera).invokePreviewCallback(frame);
        recorder.videoInput(frame, frame.length, 1);
        // Both awaits return the same first aac line: type 0, first byte 255.
        assertTrue(await("aac ").startsWith("aac 0 ") && await("aac ").endsWith(" 255"));
        await(() -> {
            MediaTransportInfo info = recorder.getMediaTransportInfo();
            // No port is given in the push address, so 1935, the default RTMP port, is expected.
            return info != null && info.getVideo_Iframes_sent() == 1 && info.getVideo_Pframes_sent() == 2
                    && info.getAudio_frames_sent() > 0 && "127.0.0.1:1935".equals(info.getIp() + ":" + info.getPort());
        });
        assertTrue(recorder.getUploadSpeed(1) > 0);
        recorder.setAutoAdjustState(1);
        // With auto adjustment on, the adjusted bitrate starts at the media settings' average.
        assertEquals(media.getAvgBitrate(), recorder.getAdjustBitrate());

        // The pause, wait and clear mean any aac line after resume must come from the resumed
        // microphone.
        recorder.pauseRecorder();
        Thread.sleep(100);
        calls.clear();
        recorder.resumeRecorder();
        await("aac ");
        recorder.stopRecordAAC();
        recorder.stop(0);
    }

    @Test
    public void waterMarksReachThePublisherAsNv21WithAlpha() throws Exception {
        LiveCloudRecorder recorder = recorder("game", "mark-sid", "rtmp://127.0.0.1/live/mark");
        recorder.start();
        // Session id taken from the first state line, used to look up the publisher's marks.
        int id = Integer.parseInt(await("state ").split(" ")[1]);
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        assertTrue(recorder.addWaterMark(red, 10, 20, 0));
        ShadowPublish.Mark mark = ShadowPublish.waterMarks(id).get(0);
        // For 4x2 the Y plane holds bytes 0 to 7. Index 7 is the last Y, and 8 and 9 are the first
        // V and U pair.
        assertEquals("10 20 4x2", mark.x + " " + mark.y + " " + mark.w + "x" + mark.h);
        // red in NV21: Y 82, V 240, U 90; opaque
        assertEquals("82 240 90 255", (mark.nv21[7] & 0xFF) + " " + (mark.nv21[8] & 0xFF) + " "
                + (mark.nv21[9] & 0xFF) + " " + (mark.alpha[7] & 0xFF));
        // A 3x2 bitmap is refused, while 4x2 was accepted.
        assertFalse(recorder.addWaterMark(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), 0, 0, 0));

        // Disabling takes the mark off the publisher and enabling restores the single mark.
        recorder.setWaterMarkState(false);
        assertTrue(ShadowPublish.waterMarks(id).isEmpty());
        recorder.setWaterMarkState(true);
        assertEquals(1, ShadowPublish.waterMarks(id).size());
        recorder.removeAllWaterMark();
        assertTrue(ShadowPublish.waterMarks(id).isEmpty());
        recorder.stop(0);
    }

    @Test
    public void withoutACallBackFramesArePublishedAndASessionMadeRightAfterStopKeepsItsPublisher() throws Exception {
        LiveCloudRecorder recorder = recorder("game", "quiet-sid", "rtmp://127.0.0.1/live/quiet");
        recorder.setCallBack(null);
        MediaSettings media = new MediaSettings();
        media.setOutputAudioFormat(1); // no microphone: the frames come through videoInput
        // Input type 2 with no camera; the source size comes from the media defaults.
        recorder.setInput(RuntimeEnvironment.getApplication(), 2, null, media);
        recorder.start();
        byte[] frame = new byte[media.getSourceWidth() * media.getSourceHeight() * 3 / 2];
        await(() -> {
            recorder.videoInput(frame, frame.length, 1);
            MediaTransportInfo info = recorder.getMediaTransportInfo();
            return info != null && info.getVideo_Iframes_sent() > 0;
        });

        // After stop, a new session for the same sid must still reach push status 7.
        recorder.stop(0);
        PublishSettings settings = new PublishSettings();
        settings.setSid("quiet-sid");
        settings.setRtmpPushAddr("rtmp://127.0.0.1/live/again");
        assertTrue(recorder.createSession(settings) > 0);
        recorder.start();
        await(() -> recorder.getLivePushStatus() == 7);
        recorder.stop(0);
    }

    @Test
    public void inputsDeliverAgainAfterStopAndStart() throws Exception {
        // the camera's preview size is not the source size the settings name
        Camera camera = Camera.open();
        Camera.Size preview = camera.getParameters().getPreviewSize();
        MediaSettings media = new MediaSettings();
        media.setCamera(camera);
        CameraInput video = new CameraInput();
        List<Integer> frames = new CopyOnWriteArrayList<>();
        video.setInputCallBack(counting(frames));
        // Callback buffers must be sized from the camera's preview size.
        assertTrue(video.init(RuntimeEnvironment.getApplication(), media));
        for (byte[] buffer : shadowOf(camera).getAddedCallbackBuffers()) {
            assertEquals(preview.width * preview.height * 3 / 2, buffer.length);
        }
        // Stop then start must leave the camera input able to deliver again.
        video.start();
        video.stop();
        video.start();
        shadowOf(camera).invokePreviewCallback(new byte[preview.width * preview.height * 3 / 2]);
        // The delivered length is expected to equal the preview width.
        await(() -> frames.contains(preview.width));
        video.stop();

        microphone();
        AudioInput audio = new AudioInput();
        List<Integer> packages = new CopyOnWriteArrayList<>();
        audio.setInputCallBack(counting(packages));
        audio.init(RuntimeEnvironment.getApplication(), media);
        audio.start();
        // a Bluetooth broadcast reaches the microphone's receiver without holding the main thread
        long start = System.nanoTime();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Delivering the broadcast must take less than 1 s, which is 1,000,000,000 ns.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        // After a stop and restart, packages must arrive again.
        audio.stop();
        packages.clear();
        audio.start();
        await(() -> !packages.isEmpty());
        audio.stop();
        audio.unInit();
    }

    @Test
    public void aBluetoothMicrophoneRecordsOnceScoConnectsInEachSession() throws Exception {
        microphone();
        Context app = RuntimeEnvironment.getApplication();
        // SCO off call, an enabled adapter and a connected headset set up the Bluetooth microphone
        // case.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_CONNECTED);
        AudioInput audio = new AudioInput();
        List<Integer> packages = new CopyOnWriteArrayList<>();
        audio.setInputCallBack(counting(packages));
        // Two sessions check that init and unInit leave the input able to record again.
        for (int session = 0; session < 2; session++) {
            packages.clear();
            audio.init(app, new MediaSettings());
            audio.start();
            // The SCO connected broadcast is what must let recording start in each session.
            app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)
                    .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> !packages.isEmpty());
            audio.stop();
            audio.unInit();
        }
    }

    @Test
    public void waterMarkerLeavesTheCallersBitmap() {
        MediaSettings media = new MediaSettings();
        media.setRotate(0);
        // The rotation is set on one WaterMarker and the bitmap is given to another.
        new WaterMarker().setMediaSetting(media);
        Bitmap white = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // The caller's bitmap must not be recycled afterwards.
        new WaterMarker().enableWaterMark(true, white, 8, 6, 1f);
        assertFalse(white.isRecycled());
    }

    @Test
    public void avcEncoderReopenedTakesTheNewCodecsHeadersAndKeepsToTheBitrate() throws Exception {
        // a stand-in H.264 encoder, an output a frame: the first after configure is taken for the SPS/PPS
        List<MediaFormat> formats = new ArrayList<>();
        // Each output is five bytes and consumes the whole input. onConfigured records every
        // format, so formats[1] belongs to the reopened codec.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(new byte[]{0, 0, 0, 1, 0x65});
                        in.position(in.limit());
                    }

                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        formats.add(format);
                    }
                }));
        byte[] out = new byte[1 << 16];
        // One-element array the encoder writes a key-frame result into.
        int[] key = new int[1];
        int nv12 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        try {
            AvcEncoder.initEncoder(64, 48, 15, 500000, nv12);
            for (int i = 0; i < 2; i++) AvcEncoder.encode(new byte[64 * 48 * 3 / 2], out, i, key);
            AvcEncoder.close();
            // The codec is reopened at half the size and a lower bitrate.
            AvcEncoder.initEncoder(32, 24, 15, 300000, nv12);
            int sent = 0;
            for (int i = 0; i < 2; i++) sent += AvcEncoder.encode(new byte[32 * 24 * 3 / 2], out, i, key);
            // two outputs: the new codec's SPS/PPS, kept for its key frames, and one frame
            assertEquals(5, sent);
            MediaFormat reopened = formats.get(1);
            // The new bitrate and a mode other than CQ must reach the reopened codec.
            assertEquals(300000, reopened.getInteger(MediaFormat.KEY_BIT_RATE));
            assertNotEquals(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ, reopened.getInteger(MediaFormat.KEY_BITRATE_MODE));
        } finally {
            // Closing and clearing codecs keep this encoder away from other tests.
            AvcEncoder.close();
            ShadowMediaCodec.clearCodecs();
        }
    }
}
