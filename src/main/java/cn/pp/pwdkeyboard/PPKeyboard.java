/*
 * Builds and controls a dialog-hosted password keyboard for an Activity. The constructor must call
 * loadEncryptLib first, which loads the native encryption library from the app's files directory
 * and, only if that succeeds, stores the activity and creates the digit list and key buffer.
 * initDialog creates the dialog only when the activity was stored, so after a failed load
 * pwdKeyboardShow throws. Digits entered through KeyboardCallbackImpl build up in encryptedDigits
 * and keyBuffer, and a dismissal reports them to the IPwdKeyboard listener.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.KeyboardViewBuilder;

import java.util.Vector;

public class PPKeyboard {
    private AlertDialog dialog;
    private Activity activity;
    IPwdKeyboard pwdListener= null;

    int maxLength = 5;

    /**
     * One encrypted byte[] block per entered digit, in entry order, changed directly by
     * KeyboardCallbackImpl.
     */
    Vector encryptedDigits;
    /**
     * Six-byte working buffer shared with KeyboardCallbackImpl, in which each digit is placed and
     * encrypted.
     */
    byte[] keyBuffer;

    InitKeyboard nativeInit;
    KeyboardViewBuilder viewBuilder;

    public PPKeyboard(Activity activity){
        this.loadEncryptLib(activity);
        this.initViewBuilder(activity);
        this.initDialog();
    }

    private void initDialog(){
        if (activity == null) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.setOnShowListener(new ShowListener(this));
        dialog.setOnKeyListener(new KeyListener(this));
    }

    void dismissIfShowing(int keyCode) {
        if(this.dialog != null && this.dialog.isShowing()) {
            dismissKeyboard(keyCode);
        }
    }

    void dismissKeyboard(int keyCode) {
        // Fewer than six digits dismiss with an empty string, and six or more pass the joined
        // blocks through encodeDigits; the count and key code are passed in both cases.
        if (encryptedDigits.size() < 6) {
            pwdListener.onDismiss("", encryptedDigits.size(), keyCode);
        } else {
            pwdListener.onDismiss(nativeInit.encodeDigits(getPwdBytes()), encryptedDigits.size(), keyCode);
        }

        dialog.dismiss();
    }

    /*loadEncryptLib*/
    private void loadEncryptLib(Activity activity) {
        nativeInit = new InitKeyboard();
        String ext_so = "/data/data/" + activity.getPackageName() + "/files/libpp_encrypt.so";

        int ret = nativeInit.load(ext_so, activity);

        // A non-zero result shows a toast and returns before activity, encryptedDigits and
        // keyBuffer are set, so initDialog creates no dialog.
        if (ret != 0) {
            Toast.makeText(activity, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
            return;
        }

        InitKeyboard.initNative(activity, ext_so);

        this.activity = activity;
        encryptedDigits = new Vector();
        keyBuffer = new byte[6];
    }

    /*initViewBuild*/
    private void initViewBuilder(Activity activity){
        // The builder gets a callback bound to this keyboard, which routes key presses into this
        // object's state.
        viewBuilder = KeyboardViewBuilder.getInstance();
        viewBuilder.setKeyboardCallback(new KeyboardCallbackImpl(this));
    }

    /**
     * The result is as long as the digit count, and block i is copied starting at offset i.
     */
    final byte[] getPwdBytes() {
        int size = encryptedDigits.size();
        byte[] ret = new byte[size];

        for(int i = 0; i < size; i++) {
            System.arraycopy(encryptedDigits.get(i), 0, ret, i, ((byte[]) encryptedDigits.get(i)).length);
        }

        return ret;
    }

    /*
     * app 使用此sdk时判断密码键盘是否在显示
     */
    public boolean isPwdKeyboardShowing(){
        return this.dialog == null ? false : this.dialog.isShowing();
    }

    public void setOnPwdKeyboardListener(IPwdKeyboard listener){
        this.pwdListener = listener;
    }

    /**
     * Encodes the string's bytes in the platform default charset through the native helper,
     * without touching the keyboard state.
     */
    public String getCreditInfoEncrypt(String raw){
        return nativeInit.encodeString(raw.getBytes());
    }

    public void pwdKeyboardDismiss(){
        if (this.dialog != null && this.dialog.isShowing()) {
            // The dismissal is reported as a back-key press.
            dismissKeyboard(KeyEvent.KEYCODE_BACK);
        }
    }

    public void pwdKeyboardShow()throws PwdKeyboardException{
        if (dialog == null) {
            throw new PwdKeyboardException("PPKeyboard is not initialized");
        }
        // A keyboard that is already visible is dismissed first, which reports its current input
        // to the listener.
        this.dismissIfShowing(KeyEvent.KEYCODE_BACK);

        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isLand = false;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }

        LinearLayout keyBoardView = viewBuilder.buildLayout(activity,isLand);

        // A null layout raises the same exception as a missing dialog.
        if (keyBoardView == null) {
            throw new  PwdKeyboardException("PPKeyboard is not initialized");
        }
        dialog.show();
        dialog.setContentView(keyBoardView);
        // Digits are not cleared on dismiss, so a keyboard shown again redraws a dot for each
        // digit already held.
        for (int i = 0;i < encryptedDigits.size();i++) {
            viewBuilder.digitImages[i].setImageDrawable(viewBuilder.getDotDrawable());
        }
        if (encryptedDigits.size() < 6) {
            viewBuilder.confirmButton.setEnabled(false);
        }
    }
}
