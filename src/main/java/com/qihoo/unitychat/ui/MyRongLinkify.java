/*
 * Passes straight to Linkify; true means at least one link was added.
 */
package com.qihoo.unitychat.ui;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * 给聊天文本加上链接（网址、邮箱、电话）
 */
public class MyRongLinkify {

    public static boolean addLinks(TextView text, int mask) {
        return Linkify.addLinks(text, mask);
    }
}
