// Stand-in for the WeChat app on the device (package com.tencent.mm), for tests and tries through the start:
//   host.WeChatApp install                          the device gets WeChat
//   host.WeChatApp answer <type> <errCode> <code>   WeChat answers the app as it does, by starting
//                                                   <package>.wxapi.WXEntryActivity: type 1 login (code: the
//                                                   auth code), 2 share (code unused, e.g. ""); errCode 0 is OK
package host;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class WeChatApp {

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void answer(Context context, int type, int errCode, String code) {
        context.startActivity(answerTo(context, type, errCode, code).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** the intent WeChat starts the app's WXEntryActivity with */
    public static Intent answerTo(Context context, int type, int errCode, String code) {
        BaseResp resp;
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = code;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras);
    }
}
