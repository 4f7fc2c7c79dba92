// Stand-in for the WeChat OpenSDK's share request and answer (com.tencent.mm.opensdk.modelmsg.SendMessageToWX).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * This stub defines no scene constants; the SDK's Req names WXSceneSession and
         * WXSceneTimeline.
         */
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToWX.Req transaction=" + transaction + " scene=" + scene + " " + message;
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
