/*
 * Drives the player-plugin preload API against the test servers and records each callback as a
 * short string in events, so a test can compare the whole sequence. install() clears events and
 * starts a check-and-install. awaitEnd() then pumps the main looper until a "complete" or "cancel"
 * entry appears. zipRequests() counts plugin archive GETs the server has seen, which shows whether
 * a download really happened. Tests steer the server with system properties (fault, version,
 * delay), and these are cleared after each test so the next one meets the normal server.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Servers;
import host.WithServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LiveCloudPlayerPreloadTest extends WithServers {

    private final List<String> events = new ArrayList<>();

    /**
     * Each callback is turned into a string the tests match exactly; for example, a successful
     * install with fail type 0 becomes "complete true 0", which install() returns.
     */
    private final LiveCloudPlayerPreload.PlayerPluginCallback callback = new LiveCloudPlayerPreload.PlayerPluginCallback() {
        public void onStart(Context context) { events.add("start"); }
        public void onProgress(Context context, int state) { events.add("progress " + state); }
        public void onComplete(Context context, boolean succeed, int failType) { events.add("complete " + succeed + " " + failType); }
        public void onCancel(Context context) { events.add("cancel"); }
    };

    @Before
    public void init() {
        LiveCloudPlayerPreload.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void serverAsUsual() {
        // Without clearing these, a fault, newer version or delay set by one test would still
        // steer the server in the next.
        System.clearProperty("plugin.fault");
        System.clearProperty("plugin.version");
        System.clearProperty("plugin.delay.ms");
    }

    @Test
    public void defaultPluginIsTheOneTheAppCarries() throws Exception {
        // Before any library files exist in the native library folder, both checks report false.
        assertFalse(LiveCloudPlayerPreload.isDefaultPlayerPluginInstalled());
        assertFalse(LiveCloudPlayerPreload.isPlayerPluginValid());
        // installed with the plugin's libraries in the app's native library folder
        File libDir = RuntimeEnvironment.getApplication().getDir("lib", Context.MODE_PRIVATE);
        // nativeLibraryDir is pointed at a writable app folder so the test can create the two
        // library files; once both exist, both checks turn true.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libDir.getPath();
        for (String lib : new String[]{"libtranscore.so", "libviewer.so"}) new File(libDir, lib).createNewFile();
        assertTrue(LiveCloudPlayerPreload.isDefaultPlayerPluginInstalled());
        assertTrue(LiveCloudPlayerPreload.isPlayerPluginValid());
    }

    @Test
    public void installsUpdatesLoadsAndRemovesThePlugin() throws Exception {
        assertEquals("complete true 0", install());
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress 100"));
        // Installing alone leaves the plugin invalid; it becomes valid only after loadPlayerPlugin
        // returns 0.
        assertFalse(LiveCloudPlayerPreload.isPlayerPluginValid());
        assertEquals(0, LiveCloudPlayerPreload.loadPlayerPlugin());
        assertTrue(LiveCloudPlayerPreload.isPlayerPluginValid());

        // A second install of the same version must report only start and complete, with no
        // progress events, and the archive count must not change, so nothing was downloaded again.
        long zips = zipRequests();
        assertEquals("complete true 0", install());
        assertEquals(Arrays.asList("start", "complete true 0"), events);
        assertEquals(zips, zipRequests());

        // Once the server offers a newer version, exactly one more archive is fetched, and the
        // freshly installed but not yet loaded plugin counts as invalid again.
        System.setProperty("plugin.version", "1.0.4.1");
        assertEquals("complete true 0", install());
        assertEquals(zips + 1, zipRequests());
        assertFalse(LiveCloudPlayerPreload.isPlayerPluginValid());

        assertEquals(0, LiveCloudPlayerPreload.removePlayerPlugin());
        assertFalse(LiveCloudPlayerPreload.isPlayerPluginValid());
        // After removal, loading fails with ERROR_NOT_INSTALL instead of 0.
        assertEquals(PluginBean.ERROR_NOT_INSTALL, LiveCloudPlayerPreload.loadPlayerPlugin());
    }

    @Test
    public void eachFailureGivesItsCode() throws Exception {
        // Each server fault name is paired with the fail type the complete callback must carry;
        // for example, "md5" must end in "complete false 7".
        String[][] faults = {{"config-down", "4"}, {"config-bad", "5"}, {"zip", "6"}, {"md5", "7"}, {"outside", "8"}, {"files", "9"}};
        for (String[] fault : faults) {
            System.setProperty("plugin.fault", fault[0]);
            assertEquals(fault[0], "complete false " + fault[1], install());
            assertFalse(LiveCloudPlayerPreload.isPlayerPluginValid());
        }
        // The "outside" fault must not leave an outside.so file in the cache folder.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "outside.so").exists());
    }

    @Test
    public void cancelDuringTheDownloadKeepsNothing() throws Exception {
        // The 3000 ms server delay keeps the download in flight long enough for the second start
        // and the cancel below.
        System.setProperty("plugin.delay.ms", "3000");
        long zips = zipRequests();
        assertEquals(0, LiveCloudPlayerPreload.checkInstallOrUpdatePlayerPlugin(callback));
        // Waits up to 200 × 20 ms = 4 s for the archive request to reach the server, so the cancel
        // lands during the download and not before it.
        for (int i = 0; i < 200 && zipRequests() == zips; i++) Thread.sleep(20);
        // A second start while one is still running is refused with ERROR_INSTALL_RUNNING, and the
        // callbacks see no extra start.
        assertEquals(PluginBean.ERROR_INSTALL_RUNNING, LiveCloudPlayerPreload.checkInstallOrUpdatePlayerPlugin(callback));

        LiveCloudPlayerPreload.cancelInstallPlayerPlugin();
        assertEquals("cancel", awaitEnd());
        assertEquals(Arrays.asList("start", "cancel"), events);
        // After a cancel, no regular file whose path contains "liveplay" may remain anywhere under
        // the cache folder.
        assertEquals(0, Files.walk(RuntimeEnvironment.getApplication().getCacheDir().toPath())
                .filter(p -> Files.isRegularFile(p) && p.toString().contains("liveplay")).count());
        assertFalse(LiveCloudPlayerPreload.isPlayerPluginValid());
    }

    private String install() throws InterruptedException {
        events.clear();
        // A return of 0 only means the start was accepted; the outcome arrives later through the
        // callbacks.
        assertEquals(0, LiveCloudPlayerPreload.checkInstallOrUpdatePlayerPlugin(callback));
        return awaitEnd();
    }

    private String awaitEnd() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Idling the main looper runs callbacks posted to it, so events can grow between
            // polls.
            shadowOf(getMainLooper()).idle();
            String last = events.isEmpty() ? "" : events.get(events.size() - 1);
            if (last.startsWith("complete") || last.equals("cancel")) return last;
            Thread.sleep(50);
        }
        // After 200 polls of 50 ms (about 10 s), the returned text matches no expected value, so
        // the caller's assertEquals fails and shows the events seen.
        return "no end: " + events;
    }

    private static long zipRequests() {
        // Counts every plugin archive GET since the servers started, so callers compare counts
        // taken before and after, not absolute values.
        return Servers.received.stream().filter(r -> r.startsWith("GET http://img.media-cdn.example/media/plugin/")).count();
    }
}
