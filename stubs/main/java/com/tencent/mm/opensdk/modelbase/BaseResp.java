// Stand-in for the WeChat OpenSDK's answer base class (com.tencent.mm.opensdk.modelbase.BaseResp).
// An answer travels to the app's WXEntryActivity as intent extras: toBundle writes them, fromBundle reads them back.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /**
     * Lacks the SDK's ERR_COMM -1, ERR_SENT_FAILED -3 and ERR_BAN -6.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    /** the extra naming the answer's type: an intent holding it is an answer from WeChat */
    public static final String EXTRA_TYPE = "wx_resp_type";

    public int errCode;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt("wx_resp_errcode", errCode);
        bundle.putString("wx_resp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_resp_errcode");
        transaction = bundle.getString("wx_resp_transaction");
    }
}
