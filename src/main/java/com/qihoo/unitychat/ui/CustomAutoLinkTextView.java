/*
 * Text view whose links come from MyRongLinkify instead of the base view's autolink mask. Each
 * setText call clears the mask, sets the text, then adds links for every Linkify.ALL pattern.
 */
package com.qihoo.unitychat.ui;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import io.rong.imkit.widget.AutoLinkTextView;

/**
 * 自定义一个文本链接的控件
 */
public class CustomAutoLinkTextView extends AutoLinkTextView {
    public CustomAutoLinkTextView(Context context) {
        super(context);
    }

    public CustomAutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomAutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Clearing the mask first stops the platform's own autolinking from running inside
        // super.setText, so only the links added afterwards apply.
        super.setAutoLinkMask(0); //清空默认链接
        super.setText(text, type);
        // This has to follow super.setText because it links the text that was just set.
        MyRongLinkify.addLinks(this, Linkify.ALL); //添加文本链接
    }
}
