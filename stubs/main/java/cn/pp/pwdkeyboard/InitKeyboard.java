// Stand-in for cn.pp.pwdkeyboard.InitKeyboard, the Java face of the outside native PIN-encryption library
// libpp_encrypt.so: the same calls over a small working cipher (AES under the library's key) in Java.
package cn.pp.pwdkeyboard;

import android.app.Activity;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class InitKeyboard {
    private static final SecretKeySpec KEY = new SecretKeySpec("pp-encrypt-key16".getBytes(), "AES");

    /** 0 when the library at soPath can serve this activity: it names libpp_encrypt.so and the activity is live */
    int load(String soPath, Activity act) {
        return soPath.startsWith("/") && soPath.endsWith("/libpp_encrypt.so") && !act.isFinishing() ? 0 : -1;
    }

    static void initNative(Activity act, String soPath) {
        // nothing to set up: the cipher is in Java
    }

    /**
     * buf holds the ciphertexts of the earlier digits, then the n plain bytes just typed, then zeros; returns the n
     * ciphertext bytes, each the plain byte XOR a keystream byte from its position and the earlier ciphertexts
     */
    byte[] encryptBlock(byte[] buf, int n) {
        int end = buf.length;
        while (end > 0 && buf[end - 1] == 0) {
            end--;
        }
        byte[] counter = Arrays.copyOf(buf, 16);
        Arrays.fill(counter, end - n, end, (byte) 0);
        counter[15] = (byte) end;
        byte[] stream = aes(counter, "AES/ECB/NoPadding");
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (buf[end - n + i] ^ stream[i]);
        }
        return out;
    }

    /** the PIN cipher string: the per-digit ciphertexts in hex */
    String encodeDigits(byte[] encBytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : encBytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** any bytes encrypted (AES, PKCS5 padding) and in Base64 */
    String encodeString(byte[] raw) {
        return Base64.getEncoder().encodeToString(aes(raw, "AES/ECB/PKCS5Padding"));
    }

    private static byte[] aes(byte[] in, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return cipher.doFinal(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
