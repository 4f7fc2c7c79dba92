// Stand-in for the WeChat OpenSDK's API (com.tencent.mm.opensdk.openapi.IWXAPI).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** whether the WeChat app (package com.tencent.mm) is on the device */
    boolean isWXAppInstalled();

    /** hands the request to WeChat */
    boolean sendReq(BaseReq req);

    /** an answer from WeChat in the intent goes to the handler's onResp; false when the intent holds none */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
