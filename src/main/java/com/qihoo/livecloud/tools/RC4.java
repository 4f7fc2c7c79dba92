/*
 * Implements RC4 over bytes; the output has the same length as the input, and the string variant
 * decodes that output as UTF-8.
 */
package com.qihoo.livecloud.tools;

import java.nio.charset.StandardCharsets;

/**
 * RC4（加密与解密是同一运算）
 */
public class RC4 {

    public static String decry_RC4(byte[] data, String key) {
        return new String(decry_RC4_toByte(data, key), StandardCharsets.UTF_8);
    }

    public static byte[] decry_RC4_toByte(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Key scheduling permutes 0..255 using the key bytes cyclically, so the same key always
        // yields the same keystream.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // Each output byte is the input byte XOR the next keystream byte.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
