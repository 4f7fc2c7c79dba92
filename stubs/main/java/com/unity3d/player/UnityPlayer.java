// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer from Unity's classes.jar).
// UnitySendMessage prints each message as "UnitySendMessage <object> <method> <arg>" and records it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** every message sent to Unity, as {object, method, arg} */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        messages.add(new String[]{object, method, arg});
        System.out.println("UnitySendMessage " + object + " " + method + " " + arg);
    }
}
