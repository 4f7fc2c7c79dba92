/*
 * Wraps the WeChat OpenSDK client for login and web-page sharing from Unity. The constructor
 * builds the IWXAPI from the context stored in BasicConfig, so that context must be set before an
 * instance is created. Login and share both check first that WeChat is installed. If it is not,
 * the built-in callback sends WeChatNotInstall to the Unity object GameMain. Share thumbnails
 * always come from the share.png asset.
 */
package com.qihoo.unitylogin;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.qihoo.unityrtc.BasicConfig;
import com.qihoo.unityshare.WechatShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnityLoginImp {

    /**
     * Built-in handler for login results; of its three methods, only noInstallWechat reaches
     * Unity.
     */
    private UnityLoginCallback callback = new UnityLoginCallback() {
        @Override
        public void authSuccess(String code) {
            /**
             * 获取到微信授权的临时票据，微信SDK中提供的一次性票据，通过这个票据可以获取openid和access_token，从而拉取用户的基本信息。
             */
        }

        @Override
        public void authFailed(String err) {
            /**
             *  微信授权失败回调，对应处理及给出提示即可
             */
        }

        @Override
        public void noInstallWechat() {
            /**
             * 微信未安装回调
             */
            UnityPlayer.UnitySendMessage("GameMain", "WeChatNotInstall", "");
        }
    };

    private IWXAPI api;

    public UnityLoginImp(){
        api = WXAPIFactory.createWXAPI(BasicConfig.getInstance().getContext(), Constants.APP_ID);
    }

    /**
     * Returns true only when WeChat is installed and sendReq accepts the auth request. A missing
     * app or an exception thrown while sending yields false.
     */
    public boolean weChatLogin(){

        boolean ret = false;

        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.noInstallWechat();
            }
        } else {
            try {
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo requests user-info authorization rather than only a silent
                // login.
                req.scope = "snsapi_userinfo";
                req.state = "none";
                ret = api.sendReq(req);
            }catch (Exception e){
                Log.e("UnityBridge","weChatLogin error " + e);
            }
        }

        return ret;
    }

    public boolean isInstalledWeChat() {
        return api.isWXAppInstalled();
    }

    /**
     * Returns 0 on every path, so the caller cannot tell a sent share from a missing app. scene is
     * passed through unchanged to pick the WeChat share target.
     */
    public int weChatShare(String webpageUrl, String title, String description, int scene, byte[] imageBytes, int imgLength){
        /**
         * 判断是否已经安装了微信app，未安装会进行安装提示
         */
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.noInstallWechat();
            }
        } else {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = description;
            // readByte returns null if the asset cannot be opened, and the message is still sent.
            msg.thumbData = readByte();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatShareUtils.buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }
        return 0;
    }

    /**
     * Writes the bytes to LiveEngine/<bitName>.png under external storage, creating the folders
     * first. Errors while creating, opening, writing or closing the file are printed or ignored,
     * never thrown. It returns early only when the stream could not be opened.
     */
    public void saveMyBitmap(String bitName,byte[] byteArray){
        File f = new File(Environment.getExternalStorageDirectory(), "LiveEngine/" + bitName + ".png");
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }
        try {
            fOut.write(byteArray);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. It returns null when the
     * asset can't be opened or read.
     */
    private byte[] readByte(){
        AssetManager am = BasicConfig.getInstance().getContext().getAssets();
        byte[] buffer = null;
        try {
            InputStream istr = am.open("share.png");
            int length = istr.available();
            buffer = new byte[length];
            istr.read(buffer);
            istr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return buffer;
    }
}
