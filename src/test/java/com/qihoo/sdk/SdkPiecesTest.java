/*
 * Covers three pieces. The first is DeviceIdProvider's lookup of an id from system sources, which
 * must stay stable once found. The second is ConnectivityMonitor's delivery of connectivity and
 * screen broadcasts to every registered listener. The third is runnables handed to b.a().a and to
 * a fresh b. Listener turns each callback into a "name event available type" string, so sorting
 * one shared list compares all listeners regardless of the order they were called in.
 */
package com.qihoo.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alipay.apmobilesecuritysdk.g.b;
import com.calnolor.heepay.exception.IdLookupException;
import com.calnolor.heepay.identity.DeviceIdProvider;
import com.qihoo.sdk.report.connectivity.ConnectivityMonitor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SdkPiecesTest extends WithServers {

    @Test
    public void deviceIdIsTheFirstThatASourceGivesThenStaysTheSame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With an empty ANDROID_ID and no other id set, the lookup must throw IdLookupException.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        try {
            DeviceIdProvider.getDeviceId(app, true);
            fail("no source has an id");
        } catch (IdLookupException expected) {
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", DeviceIdProvider.getDeviceId(app, true));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Once an id has been returned, a telephony id set later does not replace it; the test
        // still expects "a1b2".
        assertEquals("a1b2", DeviceIdProvider.getDeviceId(app, true));
    }

    @Test
    public void networkAndScreenChangesReachEveryListener() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        ConnectivityMonitor.addListener(app, new Listener("a", heard));
        ConnectivityMonitor.addListener(app, new Listener("b", heard));

        // With the default active network, a connectivity broadcast reports available true and
        // type 0.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The active network is cleared before the screen-off broadcast, so that report carries
        // false and -1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // Sorting removes any dependence on the order in which listeners are called.
        Collections.sort(heard);
        assertEquals(List.of("a changed true 0", "a off false -1", "b changed true 0", "b off false -1"), heard);
    }

    @Test
    public void queuedTasksRunInTurnOnABackgroundThread() throws Exception {
        List<Thread> ran = new CopyOnWriteArrayList<>();
        CountDownLatch secondQueued = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        // The first runnable blocks until the second has been handed over, so both are pending
        // together; the assertions then require that both ran on one thread that is not the test
        // thread.
        b.a().a(() -> {
            try {
                secondQueued.await();
            } catch (InterruptedException e) {
                return;
            }
            ran.add(Thread.currentThread());
            done.countDown();
        });
        b.a().a(() -> { ran.add(Thread.currentThread()); done.countDown(); });
        secondQueued.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(ran.get(0), ran.get(1));
        assertNotSame(Thread.currentThread(), ran.get(0));
    }

    @Test
    public void aTaskQueuedAsTheWorkerFindsTheListEmptyStillRuns() throws Exception {
        b queue = new b();
        CountDownLatch seenEmpty = new CountDownLatch(1), queued = new CountDownLatch(1), ran = new CountDownLatch(1);
        // Reflection swaps field c of a fresh instance for a list whose isEmpty can pause.
        Field list = b.class.getDeclaredField("c");
        list.setAccessible(true);
        // the worker's first look at an empty list waits (at most a second) for the next task to be queued
        list.set(queue, new LinkedList<Object>() {
            @Override
            public boolean isEmpty() {
                boolean empty = super.isEmpty();
                // Only the first empty check pauses; once seenEmpty reaches zero, later empty
                // checks return at once.
                if (empty && seenEmpty.getCount() > 0) {
                    seenEmpty.countDown();
                    try {
                        queued.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the interruption stays visible to the
                        // caller.
                        Thread.currentThread().interrupt();
                    }
                }
                return empty;
            }
        });
        queue.a(() -> { });
        assertTrue(seenEmpty.await(5, TimeUnit.SECONDS));
        // The second runnable is handed over while the empty check is paused, then queued releases
        // it; ran must count down within 5 s.
        queue.a(ran::countDown);
        queued.countDown();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    /**
     * Records each callback as "name event available type" into the shared list.
     */
    private static class Listener implements ConnectivityMonitor.ChangeListener {
        private final String name;
        private final List<String> heard;

        Listener(String name, List<String> heard) {
            this.name = name;
            this.heard = heard;
        }

        public void onConnectivityChanged(boolean available, int type) {
            heard.add(name + " changed " + available + " " + type);
        }

        public void onScreenOn(boolean available, int type) {
            heard.add(name + " on " + available + " " + type);
        }

        public void onScreenOff(boolean available, int type) {
            heard.add(name + " off " + available + " " + type);
        }
    }
}
