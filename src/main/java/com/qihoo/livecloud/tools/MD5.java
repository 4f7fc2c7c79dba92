/*
 * Hashes text as UTF-8 with MD5; for "abc" the result is 900150983cd24fb0d6963f7d28e17f72.
 */
package com.qihoo.livecloud.tools;

import java.security.MessageDigest;

public class MD5 {

    /** 32 位小写十六进制 MD5 */
    public static String encryptMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes at two digits, so -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.e("MD5", e.toString());
            // Any failure, including null text, yields an empty string.
            return "";
        }
    }
}
