/*
 * Robolectric tests of app start-up. The first test clears UnityBridgeSDK's private hasInited
 * flag, runs Application.onCreate, and checks the effects: the context stored in BasicConfig, the
 * log file, the default uncaught-exception handler, a capture preference and mode, the model
 * files, and an app_start POST seen by the test servers. A second init must keep the same handler.
 * The second test checks that DefaultUEH writes the crash text to its file and passes the
 * throwable to the wrapped handler.
 */
package com.qihoo;

import android.app.Application;
import android.content.Context;

import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.unityrtc.BasicConfig;
import com.zenvoria.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.Servers;
import host.WithServers;
import logger.DefaultUEH;
import logger.UEHConfig;
import logger.XLog;

import static org.junit.Assert.*;

public class UnityBridgeSDKTest extends WithServers {

    @Test
    public void appStartInitialisesTheSdkOnce() throws Exception {
        // Reflection is needed because the flag is private. Resetting it makes onCreate run the
        // full initialisation even if an earlier test already did.
        Field hasInited = UnityBridgeSDK.class.getDeclaredField("hasInited");
        hasInited.setAccessible(true);
        hasInited.set(UnityBridgeSDK.getInstance(), false); // a new process: this app's start is the first
        // Emptied first so hasAppStart only sees requests from this start.
        Servers.received.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();

        assertSame(app, BasicConfig.getInstance().getContext());
        assertTrue(new File(XLog.getLogPath(), "unity_rtc_logs.txt").exists());
        Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(ueh instanceof DefaultUEH);
        assertTrue(app.getSharedPreferences("comm_data", Context.MODE_PRIVATE).getBoolean("key_video_capture", false));
        assertEquals(HostInConstant.VideoCapture.RECORD_GPU, HostInConstant.CURR_VIDEO_CAPTURE);
        // Polls up to 100 times at 20 ms, about 2 s, because the app_start POST and the sixth
        // model file only appear after onCreate returns.
        for (int i = 0; i < 100 && !(hasAppStart() && new File(FileUtils.MODEL_PATH_LIST[5]).exists()); i++) Thread.sleep(20);
        for (String model : FileUtils.MODEL_PATH_LIST) assertTrue(model, new File(model).exists());
        assertTrue(hasAppStart());

        // A repeated init must not install another handler, so the handler instance must stay the
        // same.
        UnityBridgeSDK.getInstance().init(app);
        assertSame(ueh, Thread.getDefaultUncaughtExceptionHandler());
    }

    private static boolean hasAppStart() {
        for (String r : Servers.received) {
            if (r.startsWith("POST http://sdk.streaming.example/") && r.contains("\"event\":\"app_start\"")) return true;
        }
        return false;
    }

    @Test
    public void crashIsWrittenWhereTheRoomLooksThenHandedOn() throws Exception {
        // Deleting the file first means its existence afterwards can only come from this crash.
        File crash = new File(UEHConfig.getInstance().getUEHPath());
        crash.delete();
        BlockingQueue<Throwable> handedOn = new LinkedBlockingQueue<>();
        DefaultUEH ueh = new DefaultUEH((t, e) -> handedOn.add(e), RuntimeEnvironment.getApplication(), UEHConfig.getInstance());

        ueh.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // readAllBytes throws if the handler wrote nothing, which fails the test.
        assertTrue(new String(Files.readAllBytes(crash.toPath())).contains("IllegalStateException: boom"));
        assertEquals("boom", handedOn.poll(5, TimeUnit.SECONDS).getMessage()); // handed on from the pool: the main thread crashed
    }
}
