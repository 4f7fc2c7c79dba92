/*
 * Closes the keyboard dialog through its owner when the back key is released; every other key is
 * left to the dialog.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener: 返回键关闭键盘并通知 app (keyCode 4)
 */
class KeyListener implements DialogInterface.OnKeyListener {
    final PPKeyboard owner;
    KeyListener(PPKeyboard keyboard) {
        this.owner = keyboard;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            this.owner.dismissIfShowing(keyCode);
        }
        // Returning true for the down event too keeps the dialog's own back handling from running.
        return true;
    }
}
