/*
 * Drives UpdateEngine against the update server, which knows APP at versionCode 2. Each Listener
 * records what it hears and answers the query with its own type. Answering 2 brings a later
 * onUpdateResult(false, 2, ...) with null extra, while answering 1 brings nothing after the query.
 * hasUpdate compares a given version with the installed one. onDownloadChange starts the package
 * installer only once a finished download is reported.
 */
package com.qihoo.update;

import android.content.Intent;

import com.qihoo.download.model.DownloadInfo;
import com.qihoo.model.AppInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Servers;
import host.UnityHost;
import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateEngineTest extends WithServers {

    private static final String APP = "com.ellenix.langrensha"; // installed as versionCode 1; the server has 2

    /** records what a listener hears and answers with the given type */
    static class Listener implements UpdateListener {
        /**
         * The type returned from onQueryResult, which decides what the engine does next.
         */
        final int answer;
        final List<String> heard = new ArrayList<>();

        Listener(int answer) {
            this.answer = answer;
        }

        @Override
        public int onQueryResult(UpdateRequest request, Boolean[] results) {
            // For example, "query com.ellenix.langrensha true 2": the package, the first result
            // and the version offered.
            heard.add("query " + request.extra + " " + results[0] + " " + request.apps.get(0).versionCode);
            return answer;
        }

        @Override
        public void onUpdateResult(boolean updated, int type, UpdateRequest request, Object extra) {
            heard.add("update " + updated + " " + type + " " + request.extra + " " + extra);
        }
    }

    @Test
    public void queryAsksTheServerAndTellsTheListener() throws Exception {
        UpdateEngine engine = UpdateEngine.getInstance();
        engine.initialize(RuntimeEnvironment.getApplication());
        Listener notifyOnly = new Listener(2), other = new Listener(1);
        // addRequest returns the id that startRequest takes.
        engine.startRequest(RuntimeEnvironment.getApplication(), engine.addRequest(APP, notifyOnly));
        engine.startRequest(RuntimeEnvironment.getApplication(), engine.addRequest(APP, other));
        UnityHost.settle();

        // The server logs each request as its method and URL followed by a newline.
        assertTrue(Servers.received.contains("GET http://update.langrensha.example/appinfo?packageName=" + APP + "\n"));
        assertEquals(List.of("query " + APP + " true 2", "update false 2 " + APP + " null"), notifyOnly.heard);
        assertEquals(List.of("query " + APP + " true 2"), other.heard);
    }

    @Test
    public void removedRequestOrUnknownAppHearsNothing() throws Exception {
        UpdateEngine engine = UpdateEngine.getInstance();
        Listener removed = new Listener(2), unknown = new Listener(2);
        int id = engine.addRequest(APP, removed);
        engine.startRequest(RuntimeEnvironment.getApplication(), id);
        // Removed before settle, so its answer is never delivered.
        engine.removeRequest(id);
        // A package the server does not know brings no callback at all.
        engine.startRequest(RuntimeEnvironment.getApplication(), engine.addRequest("com.example.nobody", unknown));
        UnityHost.settle();

        assertTrue(removed.heard.isEmpty());
        assertTrue(unknown.heard.isEmpty());
    }

    @Test
    public void hasUpdateWhenTheInstalledVersionIsOlder() {
        // Version 2 is newer than the installed 1, so there is an update. Version 1 is not newer,
        // and an unknown package never has one.
        assertTrue(UpdateEngine.getInstance().hasUpdate(app(APP, 2)));
        assertFalse(UpdateEngine.getInstance().hasUpdate(app(APP, 1)));
        assertFalse(UpdateEngine.getInstance().hasUpdate(app("com.example.nobody", 2)));
    }

    private static AppInfo app(String packageName, int versionCode) {
        AppInfo app = new AppInfo();
        app.packageName = packageName;
        app.versionCode = versionCode;
        return app;
    }

    @Test
    public void finishedApkDownloadIsInstalled() {
        DownloadInfo info = new DownloadInfo();
        // Status 190 is not a finished download, so nothing is installed.
        info.status = 190;
        info.autoInstall = true;
        info.downloadType = 1;
        info.savePath = "/sdcard/update/langrensha.apk";
        UpdateEngine.getInstance().onDownloadChange(info, false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // At 200 the save path is opened as a file: URI with the package-archive type.
        info.status = 200;
        UpdateEngine.getInstance().onDownloadChange(info, false);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/update/langrensha.apk", install.getDataString());
    }
}
