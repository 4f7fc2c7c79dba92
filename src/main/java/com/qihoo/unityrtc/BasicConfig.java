/*
 * Process-wide holder of state shared by the bridge: the application context, the current
 * activity, the Unity player, a list of activities to finish together, a chat background color and
 * two feature flags. The instance is created on the first getInstance call without locking. Other
 * classes read the context from here, so setContext has to run before them.
 */
package com.qihoo.unityrtc;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class BasicConfig {

    private static BasicConfig instance = null;

    private UnityPlayer mUnityPlayer;
    private Activity activity;

    private Context mContext;

    /**
     * volatile so a change made on one thread is visible to readers on other threads. It defaults
     * to on.
     */
    private volatile boolean useFaceu = true;
    private boolean disableAlert = true;
    /**
     * Activities here stay referenced until removeAllActivity runs.
     */
    private List<Activity> activityList = new ArrayList<>();

    private String chatBgColor;

    public static BasicConfig getInstance()
    {
        if(instance == null)
        {
            instance = new BasicConfig();
        }
        return instance;
    }

    private BasicConfig(){}

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext(){
        return mContext;
    }

    public void setCurActivity(Activity act){
        activity = act;
    }

    public Activity getCurActivity(){
        return activity;
    }

    public void setUnityPlayer(UnityPlayer unityPlayer){
        mUnityPlayer = unityPlayer;
    }

    public UnityPlayer getUnityPlayer(){
        return mUnityPlayer;
    }

    public void addActivity(Activity activity){
        activityList.add(activity);
    }

    /**
     * Finishes each registered activity, then empties the list so a later call does not finish
     * them again.
     */
    public void removeAllActivity(){
        for(Activity act :activityList){
            act.finish();
        }
        activityList.clear();
    }
    public String getChatBgColor() {
        return chatBgColor;
    }
    public void setChatBgColor(String mChatBgColor) {
        this.chatBgColor = mChatBgColor;
    }

    public void setUseFaceu(boolean use) { this.useFaceu = use;}

    public boolean useFaceu()
    {
        return useFaceu;
    }

    public void setDisableAlert(boolean disable)
    {
        this.disableAlert = disable;
    }

    public boolean isDisableAlert() {
        return disableAlert;
    }
}
