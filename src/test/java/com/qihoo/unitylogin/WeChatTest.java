/*
 * Checks the Unity bridge for WeChat login and share. Without WeChat installed, both report
 * WeChatNotInstall to Unity and send nothing. After WeChatApp.install(), login sends an auth
 * request and share sends a web page message whose thumbnail is the share.png asset. WeChat's
 * answers, built by WeChatApp.answerTo, are fed into each WXEntryActivity class, and the test
 * checks the message Unity gets and that the activity finishes. WXAPIFactory.sent and
 * UnityPlayer.messages are static lists shared by every test, so clear() empties them first;
 * sentToUnity flattens the Unity messages into one string.
 */
package com.qihoo.unitylogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.qihoo.unityshare.UnityShareInterface;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import host.WeChatApp;
import host.WithServers;

import static org.junit.Assert.*;

public class WeChatTest extends WithServers {

    /**
     * Both lists are static and outlive a test, so without this a test would also see what the one
     * before it sent.
     */
    @Before
    public void clear() {
        WXAPIFactory.sent.clear();
        UnityPlayer.messages.clear();
    }

    @Test
    public void withoutWeChatLoginAndShareTellUnity() {
        assertFalse(UnityLoginInterface.getInstance().isInstalledWeChat());
        assertFalse(UnityShareInterface.getInstance().isInstalledWeChat());
        UnityLoginInterface.getInstance().weChatLogin();
        UnityShareInterface.getInstance().weChatShare("http://u", "t", "d", 0, new byte[0], 0);
        // One message per call, each holding the target object, the method and an empty argument,
        // joined with no separator by sentToUnity.
        assertEquals("[GameMain, WeChatNotInstall, ][GameMain, WeChatNotInstall, ]", sentToUnity());
        assertTrue(WXAPIFactory.sent.isEmpty());
    }

    @Test
    public void loginAsksWeChatForAnAuthCode() {
        WeChatApp.install();
        assertTrue(UnityLoginInterface.getInstance().isInstalledWeChat());
        UnityLoginInterface.getInstance().weChatLogin();
        // The first request handed to the WeChat API is the auth request.
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("none", req.state);
    }

    @Test
    public void shareSendsTheWebPageWithThePlaceholderThumbnail() throws Exception {
        WeChatApp.install();
        UnityShareInterface share = UnityShareInterface.getInstance();
        assertTrue(share.isInstalledWeChat());
        // An empty title makes the share return false and send nothing.
        assertFalse(share.weChatShare("http://u", "", "d", 1, new byte[0], 0));
        assertTrue(WXAPIFactory.sent.isEmpty());

        // The fourth argument, 1, comes back as the request's scene.
        assertTrue(share.weChatShare("http://g.example/5", "Werewolf", "Join us", 1, new byte[0], 0));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(1, req.scene);
        assertTrue(req.transaction.matches("webpage\\d+"));
        assertEquals("http://g.example/5", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Werewolf", req.message.title);
        assertEquals("Join us", req.message.description);
        // The thumbnail is the bytes of the share.png asset, not the empty image array passed in.
        try (InputStream png = RuntimeEnvironment.getApplication().getAssets().open("share.png")) {
            assertArrayEquals(png.readAllBytes(), req.message.thumbData);
        }
    }

    /** each copy of WXEntryActivity: WeChat's answer goes to Unity, then the activity closes */
    @Test
    public void answersFromWeChatReachUnity() {
        // Each row gives the answer type, WeChat's error code and the message Unity should get.
        // Type 1 rows produce login messages and type 2 rows produce share messages. Under type 2,
        // code -4 gives the same ERR_USER_CANCEL message as -2.
        String[][] cases = {
                {"1", "0", "[GameMain, WeChatLoginCallBack, c0de]"},
                {"1", "-4", "[GameMain, WeChatLoginCancel, ERR_AUTH_DENIED]"},
                {"1", "-2", "[GameMain, WeChatLoginCancel, ERR_USER_CANCEL]"},
                {"1", "-5", "[GameMain, WeChatLoginCancel, ERR_UNSUPPORT]"},
                {"1", "-3", "[GameMain, WeChatLoginCancel, ERR_UNKNOWN]"},
                {"2", "0", "[GameMain, WeChatShareSuccess, ]"},
                {"2", "-2", "[GameMain, WeChatShareCancel, ERR_USER_CANCEL]"},
                {"2", "-4", "[GameMain, WeChatShareCancel, ERR_USER_CANCEL]"},
                {"2", "-3", "[GameMain, WeChatShareFail, ERR_UNKNOWN]"},
        };
        // Three packages each have their own WXEntryActivity, and each must behave the same.
        for (Class<? extends Activity> entry : Arrays.asList(com.ellenix.langrensha.wxapi.WXEntryActivity.class,
                com.qihoo360.huajiaolangrensha.wxapi.WXEntryActivity.class, com.qihoo360.wechatplugin.wxapi.WXEntryActivity.class)) {
            for (String[] c : cases) {
                // Cleared for each case, so only this activity's message is compared.
                UnityPlayer.messages.clear();
                Intent answer = WeChatApp.answerTo(RuntimeEnvironment.getApplication(), Integer.parseInt(c[0]), Integer.parseInt(c[1]), "c0de");
                // setClassName points the answer intent at the class under test, and setup()
                // creates and resumes the activity so it handles the intent.
                Activity activity = Robolectric.buildActivity(entry, answer.setClassName(RuntimeEnvironment.getApplication(), entry.getName())).setup().get();
                // The assertion message names the class and both codes, so a failure shows which
                // case broke.
                assertEquals(entry + " " + c[0] + " " + c[1], c[2], sentToUnity());
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void savesThePictureUnderLiveEngine() throws Exception {
        // The test makes the LiveEngine folder itself, so it does not depend on saveMyBitmap
        // creating it. The file is named after the first argument plus ".png".
        File saved = new File(Environment.getExternalStorageDirectory(), "LiveEngine/avatar.png");
        saved.getParentFile().mkdirs();
        new UnityLoginImp().saveMyBitmap("avatar", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }

    /**
     * For example, two WeChatNotInstall messages give "[GameMain, WeChatNotInstall, ][GameMain,
     * WeChatNotInstall, ]". An empty list gives "".
     */
    private static String sentToUnity() {
        StringBuilder all = new StringBuilder();
        for (String[] m : UnityPlayer.messages) all.append(Arrays.toString(m));
        return all.toString();
    }
}
