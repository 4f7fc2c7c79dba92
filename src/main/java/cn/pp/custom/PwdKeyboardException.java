/*
 * Checked exception for password keyboard errors that carries only a message.
 */
package cn.pp.custom;

public class PwdKeyboardException extends Exception {
    public PwdKeyboardException(String msg) {
        super(msg);
    }
}
