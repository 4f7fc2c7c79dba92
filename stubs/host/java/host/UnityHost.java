// Stand-in for the host programs: Android starts the app and its launcher activity (under Robolectric),
// then Unity calls the app's public Java methods by name, one call a line on standard input:
//   <class> <method> [args...]      static method, else the method on the class's getInstance(), else on an object
//                                   made with its public constructor (as Unity's AndroidJavaObject)
//   intent <uri>                    Android delivers a VIEW intent with that data to the running activity
//   answer <resultCode> [<uri>] [<w>x<h>]   the device's app (gallery, camera, crop ...) answers the newest request
//                                   that no app here could take: result code (-1 OK, 0 cancelled), a data uri,
//                                   a w x h picture in extra "data"
// Words in double quotes may hold spaces. Context/Activity parameters get the running activity, Application the app.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class UnityHost extends WithServers {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private static ActivityController<? extends Activity> launcher;

    /** the newest activity created here, and the newest request no app here could take */
    private static Activity newest;
    private static Intent unanswered;

    public static void main(String[] args) throws InterruptedException {
        // in the top thread group: an app thread's uncaught exception reaches the default handler, as on Android
        // (exec:java's own thread group would take it)
        ThreadGroup top = Thread.currentThread().getThreadGroup();
        while (top.getParent() != null) top = top.getParent();
        Result[] results = new Result[1];
        Thread android = new Thread(top, () -> results[0] = JUnitCore.runClasses(UnityHost.class), "android");
        android.start();
        android.join();
        Result result = results[0];
        for (Failure failure : result.getFailures()) {
            System.out.println("!! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launcher = startLauncher();
        System.out.println("started " + launcher.get().getClass().getName());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                System.out.println("-> " + show(execute(line)));
            } catch (InvocationTargetException e) {
                System.out.println("!! " + e.getCause());
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
            settle();
        }
    }

    /** one line of input, as Unity (or Android, for "intent") carries it out, the launcher started first */
    public static Object execute(String line) throws Exception {
        if (launcher == null || launcher.get().getApplication() != RuntimeEnvironment.getApplication()) {
            launcher = startLauncher();
        }
        List<String> words = new ArrayList<>();
        for (Matcher m = WORD.matcher(line); m.find(); ) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        if (words.get(0).equals("intent")) {
            launcher.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(1))));
            return "(delivered)";
        }
        if (words.get(0).equals("answer")) {
            return answer(words.subList(1, words.size()));
        }
        return call(words.get(0), words.get(1), words.subList(2, words.size()));
    }

    /** the manifest's launcher activity, created as Android creates it */
    private static ActivityController<? extends Activity> startLauncher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, main.setClassName(app, cls.getName())).setup();
        newest = controller.get();
        return controller;
    }

    private static String answer(List<String> words) {
        if (unanswered == null) {
            throw new IllegalStateException("no request waits for an answer");
        }
        Intent data = new Intent();
        for (String word : words.subList(1, words.size())) {
            Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(word);
            if (size.matches()) {
                Bitmap picture = Bitmap.createBitmap(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), Bitmap.Config.ARGB_8888);
                picture.eraseColor(0xFF2E9E5B); // the picture: one solid green, so that it shows
                data.putExtra("data", picture);
            } else {
                data.setData(Uri.parse(word));
            }
        }
        Intent request = unanswered;
        unanswered = null;
        // The result goes to the newest activity created here, which need not be the one that made
        // the request, as Android would deliver it.
        shadowOf(newest).receiveResult(request, Integer.parseInt(words.get(0)), data);
        return "(answered " + request.getAction() + ")";
    }

    private static Object call(String className, String methodName, List<String> words) throws Exception {
        Class<?> cls = Class.forName(className);
        Object instance = null;
        // The first method whose parameters fit the words wins, statics first; Unity picks by the
        // JNI signature of its C# arguments instead.
        for (boolean statics : new boolean[]{true, false}) {
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(methodName) || Modifier.isStatic(m.getModifiers()) != statics) continue;
                Object[] args = convert(m.getParameterTypes(), words);
                if (args == null) continue;
                // Without a getInstance(), one object is made for this line and dropped after it,
                // so no state carries to the next line; Unity's AndroidJavaObject keeps its object
                // across calls.
                if (!statics && instance == null) {
                    instance = getInstance(cls);
                }
                Object result = m.invoke(instance, args);
                return m.getReturnType() == void.class ? "(void)" : result;
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " taking " + words.size() + " word(s)");
    }

    /**
     * the class's getInstance(), else an object made with its public constructor, given the running activity or the
     * app where they take a Context
     */
    private static Object getInstance(Class<?> cls) throws Exception {
        for (Method m : cls.getMethods()) {
            Object[] args = m.getName().equals("getInstance") ? convert(m.getParameterTypes(), new ArrayList<>()) : null;
            if (args != null && Modifier.isStatic(m.getModifiers())) return m.invoke(null, args);
        }
        for (Constructor<?> c : cls.getConstructors()) {
            Object[] args = convert(c.getParameterTypes(), new ArrayList<>());
            if (args != null) return c.newInstance(args);
        }
        throw new NoSuchMethodException(cls.getName() + ".getInstance() or a public constructor");
    }

    /** the words as the parameters' types, or null when they don't fit */
    private static Object[] convert(Class<?>[] types, List<String> words) {
        Object[] args = new Object[types.length];
        int w = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (Application.class.isAssignableFrom(t)) {
                    args[i] = RuntimeEnvironment.getApplication();
                    continue;
                }
                if (Context.class.isAssignableFrom(t)) {
                    args[i] = launcher.get();
                    continue;
                }
                if (w >= words.size()) return null;
                String word = words.get(w++);
                if (t == String.class) args[i] = word;
                else if (t == int.class) args[i] = Integer.parseInt(word);
                else if (t == long.class) args[i] = Long.parseLong(word);
                else if (t == float.class) args[i] = Float.parseFloat(word);
                else if (t == boolean.class && (word.equals("true") || word.equals("false"))) args[i] = Boolean.parseBoolean(word);
                else if (t == byte[].class) args[i] = word.getBytes(StandardCharsets.UTF_8);
                else return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return w == words.size() ? args : null;
    }

    private static String show(Object result) {
        return result instanceof byte[] ? "byte[" + ((byte[]) result).length + "]" : String.valueOf(result);
    }

    /**
     * Lets the main looper and background work settle: time goes on (the main looper's clock with it), the
     * activities the app starts are created, until nothing new reaches Unity or the servers for a while.
     */
    public static void settle() throws InterruptedException {
        long quietMs = Long.getLong("host.settle.ms", 1000);
        long deadline = System.currentTimeMillis() + Long.getLong("host.settle.max.ms", 20000);
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                startActivity(started);
            }
            int now = UnityPlayer.messages.size() + Servers.received.size();
            if (now != seen || !shadowOf(Looper.getMainLooper()).isIdle()) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** an activity the app asked for: created when it is this app's own */
    private static void startActivity(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Where no activity resolves, Android's startActivity throws ActivityNotFoundException,
        // and another app's activity would be started; here either request is only kept for
        // answer.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("(no app on this device for " + intent + ")");
            unanswered = intent;
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            newest = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started " + cls.getName());
        } catch (Exception e) {
            System.out.println("!! starting " + intent + ": " + e);
        }
    }
}
