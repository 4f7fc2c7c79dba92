package com.qihoo.livecloud.tools;

import android.util.Base64;

public class URLSafeBase64 {

    /** URL 安全的 Base64（'-' '_'）解码，flags 同 android.util.Base64（2 = NO_WRAP） */
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, Base64.URL_SAFE | flags);
    }
}
