package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener: dismissKeyboard 已在 dialog.dismiss() 之前通知了 app, 这里不再回调
 */
class DismissListener implements DialogInterface.OnDismissListener {
    DismissListener(PPKeyboard keyboard) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
