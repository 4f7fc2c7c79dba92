/*
 * Receives WeChat SDK results for login and share and forwards each as a string message to the
 * Unity object GameMain. onCreate and onNewIntent pass the intent to an IWXAPI built from
 * Constants.APP_ID, which calls onResp. onResp picks the login or share branch by response type,
 * maps the error code to a callback, then finishes the activity.
 */
package com.qihoo360.wechatplugin.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Type codes compared with resp.getType() to tell a login (auth) result from a share result.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Built in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Constants.APP_ID must already hold the id that UnityWechatActivity reads from metadata;
        // false turns off signature checking.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);

        // A failure is only logged; since finish is reached only from onResp, the activity then
        // stays open.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is parsed.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Kevin","==errcode="+resp.errCode);
        // Login: ERR_OK casts to SendAuth.Resp to read the auth code; each other code reports
        // failure with its name, or ERR_UNKNOWN.
        if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权
                    callback.authFailed("ERR_AUTH_DENIED");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    callback.authFailed("ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    //不支持错误
                    callback.authFailed("ERR_UNSUPPORT");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //用户同意
                    String code = ((SendAuth.Resp) resp).code;
                    callback.authSuccess(code);
                    break;
                default:
                    callback.authFailed("ERR_UNKNOWN");
                    break;
            }
        } else if (resp.getType() == RETURN_MSG_TYPE_SHARE) {

            // Share: denied, cancelled and unsupported all report cancel with the same
            // ERR_USER_CANCEL text, so Unity cannot tell them apart; success sends an empty
            // message and other codes report failure.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //发送被拒绝
                    shareCallback.weChatShareCancel("ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //发送取消
                    shareCallback.weChatShareCancel("ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    //不支持错误
                    shareCallback.weChatShareCancel("ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //发送成功
                    shareCallback.weChatShareSuccess("");
                    break;
                default:
                    //发送失败等
                    shareCallback.weChatShareFail("ERR_UNKNOWN");
                    break;
            }
        }
        // Runs for every response, including types other than login or share, so the screen closes
        // after one result.
        finish();
    }



    /**
     * Sends share outcomes to GameMain's WeChatShareSuccess, WeChatShareCancel or WeChatShareFail;
     * the open-URL method does nothing here.
     */
    private UnityShareCallback shareCallback = new UnityShareCallback() {
        @Override
        public void weChatShareOpenUrl(String json) {

        }

        @Override
        public void weChatShareSuccess(String msg) {
            UnityPlayer.UnitySendMessage("GameMain","WeChatShareSuccess",msg);
        }

        @Override
        public void weChatShareCancel(String msg) {
            UnityPlayer.UnitySendMessage("GameMain","WeChatShareCancel",msg);
        }

        @Override
        public void weChatShareFail(String msg) {
            UnityPlayer.UnitySendMessage("GameMain","WeChatShareFail",msg);
        }
    };

    /**
     * Success sends the auth code to WeChatLoginCallBack, every failure goes to WeChatLoginCancel,
     * and noInstallWechat does nothing.
     */
    private UnityLoginCallback callback = new UnityLoginCallback() {
        @Override
        public void authSuccess(String msg) {
            UnityPlayer.UnitySendMessage("GameMain","WeChatLoginCallBack",msg);

        }

        @Override
        public void authFailed(String msg) {
            UnityPlayer.UnitySendMessage("GameMain","WeChatLoginCancel",msg);
        }

        @Override
        public void noInstallWechat() {

        }


    };
}
