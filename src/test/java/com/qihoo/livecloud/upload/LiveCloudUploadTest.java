/*
 * Exercises data and file uploads against a local upload server, using Recorder to collect
 * progress strings and wait for the single success or failure callback. requests() and
 * finishReported() read Servers.received from an index taken before the upload, so each test looks
 * only at its own traffic. System properties make the server fail a path, refuse a token or delay,
 * and they are cleared after each test. The expectations cover a form upload for small input,
 * parallel blocks plus a commit above 512000 bytes, error codes for bad input, failover between
 * domains, and cancellation.
 */
package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.upload.utils.UploadError;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.Servers;
import host.UploadServer;
import host.WithServers;

import static org.junit.Assert.*;

public class LiveCloudUploadTest extends WithServers {

    /**
     * events is a copy-on-write list because callbacks may come from threads other than the
     * test's. done is released by either onSuccess or onFailed, so await() returns once one
     * outcome has arrived.
     */
    private static class Recorder implements OnUploadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile LiveCloudUploadEvent event;
        volatile String result;
        volatile UploadError error;

        public void onProgress(long total, long progress) {
            events.add("progress " + progress + "/" + total);
        }

        public void onBlockProgress(int totalBlock, int uploadedBlock) {
            events.add("block " + uploadedBlock + "/" + totalBlock);
        }

        public void onSuccess(String result) {
            this.result = result;
            done.countDown();
        }

        public void onFailed(UploadError error) {
            this.error = error;
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            // Fails the test if neither outcome arrives within 30 s.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    private static LiveCloudUploadConfig config() {
        LiveCloudUploadConfig config = new LiveCloudUploadConfig();
        config.setSid("s1");
        config.setUid("u1");
        return config;
    }

    private static File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes a file of a given size hold the same bytes on every
        // run.
        new Random(size).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** the upload requests the server received since index from */
    private static List<String> requests(int from) {
        List<String> paths = new ArrayList<>();
        for (String r : Servers.received.subList(from, Servers.received.size())) {
            if (r.startsWith("POST http://127.0.0.1/")) paths.add(r.substring(21, r.indexOf('?')));
        }
        return paths;
    }

    private static boolean finishReported(int from) {
        // The finish report is a POST to the stats host whose body names upload_data for sid s1 at
        // stage 6.
        return Servers.received.subList(from, Servers.received.size()).stream().anyMatch(r -> r.startsWith(
                "POST http://sdk.streaming.example/") && r.contains("\"upload_data\",\"sid\":\"s1\"") && r.contains("\"stage\":6"));
    }

    @After
    public void serverUp() {
        System.clearProperty("upload.down");
        System.clearProperty("upload.refuse");
        System.clearProperty("upload.delay.ms");
    }

    @Test
    public void smallDataAndFileGoAsOneFormUpload() throws Exception {
        int from = Servers.received.size();
        Recorder data = new Recorder();
        LiveCloudUpload.uploadData("hi".getBytes(), "a.txt", "tok", config(), data);
        // The server answers with JSON holding the stored key and its size in bytes.
        assertEquals("{\"key\":\"a.txt\",\"size\":2}", data.await().result);
        assertTrue(data.events.containsAll(List.of("progress 2/2", "block 1/1")));
        assertArrayEquals("hi".getBytes(), UploadServer.stored.get("a.txt"));

        File small = file("small.bin", 3000);
        Recorder file = new Recorder();
        LiveCloudUpload.uploadFile(small, "tok", config(), file);
        assertEquals("{\"key\":\"small.bin\",\"size\":3000}", file.await().result);
        assertArrayEquals(Files.readAllBytes(small.toPath()), UploadServer.stored.get("small.bin"));
        // Both the 2-byte data and the 3000-byte file go as a single form request each to the
        // first domain.
        assertEquals(List.of("/up1/Object.upload", "/up1/Object.upload"), requests(from));
        // The finish report is not tied to the listener's callback, so this polls for up to 100 ×
        // 20 ms = 2 s before asserting.
        for (int i = 0; i < 100 && !finishReported(from); i++) Thread.sleep(20);
        assertTrue(finishReported(from));
    }

    @Test
    public void fileAboveThresholdGoesInParallelBlocksThenCommit() throws Exception {
        File big = file("big.bin", 600_000);
        int from = Servers.received.size();
        Recorder l = new Recorder();
        LiveCloudUpload.uploadFile(big, "tok", config(), l);
        // The regex replaces the whole result with the value of its "key" field, which is then
        // used to look up the stored bytes.
        String key = l.await().result.replaceAll(".*\"key\":\"([^\"]*)\".*", "$1");
        assertArrayEquals(Files.readAllBytes(big.toPath()), UploadServer.stored.get(key));
        List<String> paths = requests(from);
        assertEquals("/up1/Object.request", paths.get(0));
        // Twelve block requests must come between the first request and the final commit, while
        // the block events report three blocks in total.
        assertEquals(3 * 4, paths.stream().filter(p -> p.equals("/up1/Object.block")).count());
        assertEquals("/up1/Object.commit", paths.get(paths.size() - 1));
        assertTrue(l.events.containsAll(List.of("block 0/3", "block 3/3", "progress 600000/600000")));
    }

    @Test
    public void parallelIsTheQueueNumberAboveTheThreshold() {
        // 512000 bytes is the threshold: at that size the answer is 0, and one byte more gives 3.
        assertEquals(3, LiveCloudUpload.getParallel(512_001));
        assertEquals(0, LiveCloudUpload.getParallel(512_000));
    }

    @Test
    public void badInputAndRefusedTokenFailWithTheirCode() throws Exception {
        // Each bad input has its own code: empty data -112, empty token -111, missing file -105, a
        // folder -108, an empty file -113.
        assertEquals(-112, upload(new byte[0], "tok"));
        assertEquals(-111, upload("hi".getBytes(), ""));
        assertEquals(-105, uploadFile(new File("/no/such/file"), "tok"));
        assertEquals(-108, uploadFile(RuntimeEnvironment.getApplication().getCacheDir(), "tok"));
        assertEquals(-113, uploadFile(file("empty", 0), "tok"));

        // With "expired" refused, the server's 401 is passed through as the error code on both
        // paths, since 600000 bytes is above the block threshold.
        System.setProperty("upload.refuse", "expired");
        assertEquals(401, upload("hi".getBytes(), "expired"));
        assertEquals(401, uploadFile(file("big.bin", 600_000), "expired"));
    }

    private static int upload(byte[] data, String token) throws Exception {
        Recorder l = new Recorder();
        LiveCloudUpload.uploadData(data, "a.txt", token, config(), l);
        return l.await().error.getCode();
    }

    private static int uploadFile(File file, String token) throws Exception {
        Recorder l = new Recorder();
        LiveCloudUpload.uploadFile(file, token, config(), l);
        return l.await().error.getCode();
    }

    @Test
    public void failingDomainIsRetriedThenTheNextThenItFails() throws Exception {
        // With paths under "/up1/" failing, the first domain is tried twice, then "/up2/"
        // succeeds.
        System.setProperty("upload.down", "/up1/");
        int from = Servers.received.size();
        Recorder l = new Recorder();
        LiveCloudUpload.uploadData("hi".getBytes(), "b.txt", "tok", config(), l);
        assertNotNull(l.await().result);
        assertEquals(List.of("/up1/Object.upload", "/up1/Object.upload", "/up2/Object.upload"), requests(from));

        // With "/" every path fails, so no domain is left and the upload ends with -109.
        System.setProperty("upload.down", "/");
        assertEquals(-109, upload("hi".getBytes(), "tok"));
    }

    @Test
    public void cancelStopsTheRequestAndFails() throws Exception {
        // The 1000 ms delay keeps the request open so the cancel arrives while it is still
        // pending.
        System.setProperty("upload.delay.ms", "1000");
        int from = Servers.received.size();
        Recorder l = new Recorder();
        LiveCloudUploadEvent event = LiveCloudUpload.uploadData("hi".getBytes(), "c.txt", "tok", config(), l);
        // Waits up to 1000 × 10 ms for the request to reach the server before cancelling.
        for (int i = 0; i < 1000 && requests(from).isEmpty(); i++) Thread.sleep(10);
        event.cancel();
        assertEquals(-110, l.await().error.getCode());
        // Sleeping past the server's 1000 ms delay checks that no late success follows the cancel
        // and that no retry request is sent.
        Thread.sleep(1500);
        assertNull(l.result);
        assertEquals(1, requests(from).size());
    }
}
