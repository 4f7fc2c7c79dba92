package cn.pp.pwdkeyboard;

/**
 * app 实现此接口, 接收密码键盘的输入变化和关闭时的加密密码
 */
public interface IPwdKeyboard {
    void onPwdChange(int oldLength, int newLength);

    /* encryptedPwd: 6 位时为加密后的密码, 否则为 "" */
    void onDismiss(String encryptedPwd, int length, int keyCode);
}
