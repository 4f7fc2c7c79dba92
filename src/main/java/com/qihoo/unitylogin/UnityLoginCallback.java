/*
 * Reports the outcome of a WeChat authorization request, including when WeChat is missing.
 */
package com.qihoo.unitylogin;

public interface UnityLoginCallback {
    void authSuccess(String code);
    void authFailed(String err);
    void noInstallWechat();
}
