/*
 * Receives key presses from the keyboard view: digits, delete and dismissal.
 */
package cn.pp.pwdkeyboard;

/**
 *
 * 键盘视图的按键回调
 *
 */
public interface KeyboardCallback {
    void onDismissed(int keyCode);

    /* digit: 一个数字 "0".."9" */
    void addDigit(String digit);

    void deleteLastDigit();
}
