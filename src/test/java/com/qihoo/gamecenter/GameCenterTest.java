/*
 * Robolectric tests of stat reporting, play-time tracking, pay info and the asset check.
 * Assertions read QHStatAgent.calls, where each stat call is recorded as one string. callsSince
 * slices that list from an index taken before the action, so earlier tests' calls are ignored.
 * Play-time tests set the top task through the ActivityManager shadow and poll with waitFor, which
 * also runs main-looper work.
 */
package com.qihoo.gamecenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.resource.ResourceChecker;
import com.qihoo.gamecenter.sdk.common.stat.PlayTimeTracker;
import com.qihoo.gamecenter.sdk.common.stat.SdkInfo;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.sdk.report.QHStatAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameCenterTest extends WithServers {

    /**
     * Keys shared by every event, written in the alphabetical order the expected event strings
     * use.
     */
    private static final String COMMON = "appid=100000, appkey=qh_placeholder_appkey, loginStatus=notlogin, "
            + "packagename=com.ellenix.langrensha, qid=null, ";

    @Test
    public void initConfiguresTheStatSdkAndEventsCarryTheCommonParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int from = QHStatAgent.calls.size();
        StatReporter.init(activity);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("reason", "cancel");
        StatReporter.reportEventWithParams(activity, "pay_result", extra);

        List<String> calls = callsSince(from);
        // containsAll ignores order and other calls; only the event is checked as the last call.
        assertTrue(calls.toString(), calls.containsAll(List.of("setChannel 360sp", "QHConfig.setVersionName 1.5.0_518", "init")));
        // The extra reason key sits among the common and sdkVersion keys in alphabetical order.
        assertEquals("onEvent pay_result {" + COMMON + "reason=cancel, sdkVersionCode=518, sdkVersionName=1.5.0}",
                calls.get(calls.size() - 1));
    }

    @Test
    public void playTimeLeftFromTheLastRunIsReportedAtStartAndThePlayedTimeAtStop() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A 15 stored from a previous run must be reported as 15s with from=init_name when the
        // tracker starts.
        app.getSharedPreferences("WukongSDKPre", 0).edit().putLong("app_intervaltime", 15).commit();
        onTop(app.getPackageName());
        PlayTimeTracker tracker = PlayTimeTracker.getInstance(app);
        int from = QHStatAgent.calls.size();
        tracker.start();
        try {
            assertPlayTime(from, "15s", "init_name");
            // Waits up to 2 s for the tracker to store 5, the value that stop then reports with
            // from=exit_game.
            waitFor(() -> app.getSharedPreferences("WukongSDKPre", 0).getLong("app_intervaltime", 0) == 5, 2000);
        } finally {
            tracker.stop();
        }
        assertPlayTime(from, "5s", "exit_game");
    }

    @Test
    public void leavingTheTopReportsThePlayTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        onTop(app.getPackageName());
        PlayTimeTracker tracker = PlayTimeTracker.getInstance(app);
        int from = QHStatAgent.calls.size();
        tracker.start();
        try {
            waitFor(() -> app.getSharedPreferences("WukongSDKPre", 0).getLong("app_intervaltime", 0) == 5, 2000);
            // Moving another package to the top must produce an event with from=change_topapp
            // within 8 s.
            onTop("com.other.app");
            waitFor(() -> lastEvent(from).contains("from=change_topapp"), 8000);
        } finally {
            tracker.stop();
        }
        assertPlayTime(from, "5s", "change_topapp");
    }

    @Test
    public void payInfoGivesTheTimeSinceThePayStartAndTheAmountInYuan() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(SdkInfo.getPayInfo(app).isEmpty());
        // 12345 becomes "123", so the amount is divided by 100 with the remainder dropped.
        SdkInfo.savePayInfo(app, 12345L);
        Map info = SdkInfo.getPayInfo(app);
        assertEquals("123", info.get("pay_amount"));
        // Saved just before, so the elapsed duration is at most one unit.
        assertTrue(Long.parseLong((String) info.get("duration_time")) <= 1);

        // User experience reads true before anything is set.
        assertTrue(SdkInfo.getUserExperience(app));
        SdkInfo.setUserExperience(app, false);
        assertFalse(SdkInfo.getUserExperience(app));
    }

    @Test
    public void resourcesAreThereOnlyWhenAssetsHoldTheSixFiles() {
        Context app = RuntimeEnvironment.getApplication();
        // Returns system assets, which lack the asset folder the check looks for.
        Context withoutAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertFalse(ResourceChecker.checkResources(withoutAssets));
        assertEquals("没有找到assets/360sdk_res资源", ShadowToast.getTextOfLatestToast());
        assertTrue(ResourceChecker.checkResources(app));
    }

    private static void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        Context app = RuntimeEnvironment.getApplication();
        // Replaces the running-task list with a single task whose top activity belongs to pkg.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static List<String> callsSince(int from) {
        // Copying first makes the slice a fixed snapshot that later calls do not change.
        List<String> all = new ArrayList<>(QHStatAgent.calls);
        return all.subList(from, all.size());
    }

    private static String lastEvent(int from) {
        String last = "";
        // Keeps the latest app_intervaltime event, or "" when there is none.
        for (String call : callsSince(from)) if (call.startsWith("onEvent app_intervaltime ")) last = call;
        return last;
    }

    private static void assertPlayTime(int from, String time, String why) {
        String event = lastEvent(from);
        // The trailing ", " makes the match exact, so from=exit_game would not match a longer
        // value.
        assertTrue(event, event.startsWith("onEvent app_intervaltime {app_time=" + time + ", ") && event.contains("from=" + why + ", "));
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        // Checks the condition before each 20 ms sleep and fails with "timed out" once ms have
        // passed. Idling the main looper lets posted work advance the condition.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
