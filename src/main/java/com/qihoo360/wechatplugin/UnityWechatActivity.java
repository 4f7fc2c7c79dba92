/*
 * Base Unity activity that copies the WeChat app id from its manifest metadata into
 * Constants.APP_ID at creation and stores the application context in BasicConfig. When a later
 * intent carries a data URI, checkUri wraps it in JSON and the share callback sends it to
 * GameMain's WeChatOpenUrlCallBack. Only intents arriving through onNewIntent are checked; the
 * launching intent is not.
 */
package com.qihoo360.wechatplugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.qihoo.unitysdk;
import com.qihoo.unityrtc.BasicConfig;
import com.qihoo.unitylogin.Constants;
import com.qihoo.unityshare.UnityShareCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityWechatActivity extends unitysdk {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            checkUri(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化微信AppId
        ActivityInfo activityInfo = null;
        try {
            // GET_META_DATA is required for metaData to be filled; a lookup failure is only logged
            // and leaves activityInfo null.
            activityInfo = getPackageManager().getActivityInfo(this.getComponentName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Either null step yields null, which isEmpty treats like an empty id.
        String szWeChatAPPID = (activityInfo != null && activityInfo.metaData != null)
                ? activityInfo.metaData.getString("app_id") : null;
        if (!TextUtils.isEmpty(szWeChatAPPID)) {
            Constants.APP_ID = szWeChatAPPID;
        } else {
            // Without an id APP_ID keeps its prior value and only a toast is shown; creation
            // continues.
            Toast.makeText(this, "微信appid不能为空", Toast.LENGTH_LONG).show();
        }

        BasicConfig.getInstance().setContext(getApplicationContext());

    }

    /**
     * 将跳转进来的URL回调给Unity
     */
    private void checkUri(Intent intent) {
        Log.d("Kevin", "checkUri");
        Uri uri = intent.getData();
        if (null != uri) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("url", uri.toString());
                jo.put("sourceApplication", "unknown");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != shareCallback) {
                shareCallback.weChatShareOpenUrl(jo.toString());
            }
            // Clearing the data stops the same URI being reported again if this intent is checked
            // later.
            intent.setData(null);
        }
    }

    /**
     * Only the open-URL method acts; the three share outcomes are empty here.
     */
    private UnityShareCallback shareCallback = new UnityShareCallback() {
        @Override
        public void weChatShareOpenUrl(String json) {
            Log.d("Kevin", "wechatShareOpen Url json=" + json);
            UnityPlayer.UnitySendMessage("GameMain", "WeChatOpenUrlCallBack", json);
        }

        @Override
        public void weChatShareSuccess(String msg) {

        }

        @Override
        public void weChatShareCancel(String msg) {

        }

        @Override
        public void weChatShareFail(String msg) {

        }
    };
}
