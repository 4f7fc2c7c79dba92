/*
 * When the dialog appears, docks its window at the bottom of the screen at full screen width, with
 * the height wrapping the keyboard content.
 */
package cn.pp.pwdkeyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog show listener: 键盘贴在屏幕底部, 占满宽度
 */
class ShowListener implements DialogInterface.OnShowListener {
    ShowListener(PPKeyboard keyboard) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Window window = ((Dialog) dialog).getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
