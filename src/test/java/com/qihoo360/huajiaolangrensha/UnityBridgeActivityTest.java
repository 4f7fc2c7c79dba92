/*
 * Starts UnityBridgeActivity under Robolectric. A normal start sets the WeChat app id, registers
 * the activity and a Unity player in BasicConfig and shows no toast, while a start without the app
 * id shows a toast. A deep link delivered to the running activity reaches Unity as
 * WeChatOpenUrlCallBack, and its data is cleared afterwards. The clipboard tool is called the way
 * Unity calls it.
 */
package com.qihoo360.huajiaolangrensha;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.qihoo.unitylogin.Constants;
import com.qihoo.unityrtc.BasicConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.UnityHost;
import host.WithServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UnityBridgeActivityTest extends WithServers {

    @Test
    public void mainActivityTakesTheWeChatAppIdAndTheUnityPlayer() {
        UnityBridgeActivity activity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();
        assertEquals("wx_placeholder_app_id", Constants.APP_ID);
        assertSame(activity, BasicConfig.getInstance().getCurActivity());
        assertNotNull(BasicConfig.getInstance().getUnityPlayer());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAppIdTheActivitySaysSo() {
        Context app = RuntimeEnvironment.getApplication();
        // The ActivityInfo added here carries no meta-data, so the activity starts without an app
        // id.
        ActivityInfo info = new ActivityInfo();
        info.name = UnityBridgeActivity.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Robolectric.buildActivity(UnityBridgeActivity.class).setup();
        assertEquals("微信appid不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkReachesUnityAndIsCleared() {
        ActivityController<UnityBridgeActivity> c = Robolectric.buildActivity(UnityBridgeActivity.class).setup();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("langrensha://open?room=5"));
        // newIntent delivers the link to the activity already running.
        c.newIntent(link);
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // Slashes in the URL are escaped in the JSON, and with no caller known the source is
        // "unknown".
        assertArrayEquals(new String[]{"GameMain", "WeChatOpenUrlCallBack",
                "{\"url\":\"langrensha:\\/\\/open?room=5\",\"sourceApplication\":\"unknown\"}"}, last);
        // The data is cleared once forwarded, so the link is not handed over again.
        assertNull(link.getData());
    }

    @Test
    public void clipboardCallFromUnity() throws Exception {
        // The quotes keep "a b" as one argument.
        UnityHost.execute("com.qihoo.ClipboardTools.Clipboard copyToClipboard \"a b\"");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a b", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
