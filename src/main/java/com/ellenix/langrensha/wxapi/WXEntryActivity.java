/*
 * Receives WeChat SDK callbacks for login and share requests, turns each result code into a
 * message for the Unity object "GameMain", and then closes itself. onCreate builds the api
 * instance and passes the launching intent to handleIntent, which calls back into onReq or onResp
 * on this activity; onNewIntent does the same for an intent delivered to an already running
 * instance, using the api field that onCreate set. onResp picks the login or share callback from
 * the response type and finishes the activity after handling one response.
 */
package com.ellenix.langrensha.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.unitylogin.Constants;
import com.qihoo.unitylogin.UnityLoginCallback;
import com.qihoo.unityshare.UnityShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{  
  
    //IWXAPI 是第三方app和微信通信的openapi接口  
    private IWXAPI api;

    /**
     * Share outcomes go to the GameMain method named after the outcome (success, cancel or fail),
     * carrying the given message; open-URL events are ignored.
     */
    private UnityShareCallback shareCallback = new UnityShareCallback() {
        @Override
        public void weChatShareOpenUrl(String msg) {
        }

        @Override
        public void weChatShareSuccess(String msg) {
            UnityPlayer.UnitySendMessage("GameMain", "WeChatShareSuccess", msg);
        }

        @Override
        public void weChatShareCancel(String msg) {
            UnityPlayer.UnitySendMessage("GameMain", "WeChatShareCancel", msg);
        }

        @Override
        public void weChatShareFail(String msg) {
            UnityPlayer.UnitySendMessage("GameMain", "WeChatShareFail", msg);
        }
    };

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Matched against resp.getType() in onResp to tell login responses (1) from share responses
     * (2).
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;


    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        //通过WXAPIFactory工厂，获取IWXAPI的实例 
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
          
        try{  
            // handleIntent parses the intent and, for a WeChat result, calls onResp on this
            // activity; any exception is printed and swallowed, so a bad intent does not stop
            // onCreate.
            api.handleIntent(getIntent(), this);  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
    }  
  
    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
          
        // The intent is stored first so a later getIntent() returns it; this relies on api having
        // been created in onCreate.
        setIntent(intent);  
        api.handleIntent(intent, this);  
      
    }

    
    // 微信发送请求到第三方应用时，会回调到该方法
    @Override  
    public void onReq(BaseReq req) {  

    }  


    
    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override  
    public void onResp(BaseResp resp) {  

        Log.e("Ellis", "==errcode=" + resp.errCode);



       // A response whose type is neither 1 nor 2 sends nothing to Unity, but the activity still
       // finishes below.
       if(resp.getType() == RETURN_MSG_TYPE_LOGIN){


              switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.authFailed("ERR_AUTH_DENIED");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.authFailed("ERR_USER_CANCEL");
                    break;
                // Only on ERR_OK is the response cast to SendAuth.Resp; its code is the value
                // passed to Unity as the login result.
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp)resp).code;
                    callback.authSuccess(code);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                     callback.authFailed("ERR_UNSUPPORT");
                    break;
                default:
                    callback.authFailed("ERR_UNKNOWN");
                    break;
            }

       }else if(resp.getType() == RETURN_MSG_TYPE_SHARE){
              // Denied, cancelled and unsupported shares are all reported as a cancel with the
              // same "ERR_USER_CANCEL" text, success sends an empty string, and any other code is
              // a failure.
              switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    shareCallback.weChatShareCancel("ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    shareCallback.weChatShareSuccess("");
                    break;
                default:
                    shareCallback.weChatShareFail("ERR_UNKNOWN");
                    break;
            }
       }
       // Runs after every branch, so each response closes the activity and control returns to the
       // previous screen.
       this.finish();

    }

    /**
     * Login success sends the code to WeChatLoginCallBack; any failure sends its reason text to
     * WeChatLoginCancel; noInstallWechat sends nothing.
     */
    private UnityLoginCallback callback = new UnityLoginCallback() {
        @Override
        public void authSuccess(String code) {
            UnityPlayer.UnitySendMessage("GameMain", "WeChatLoginCallBack", code);
        }

        @Override
        public void authFailed(String statMsg) {
            UnityPlayer.UnitySendMessage("GameMain", "WeChatLoginCancel", statMsg);
        }

        @Override
        public void noInstallWechat() {

        }
    };



      
}
