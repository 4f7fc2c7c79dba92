/*
 * Copies text to the system clipboard, choosing the older text clipboard API or the ClipData one
 * based on the running API level.
 */
package com.qihoo.ClipboardTools;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class Clipboard 
{
	/**
	 * 复制到系统剪贴板
	 * 
	 * @param text
	 *            复制剪贴的文本
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(Context context, String text) {
		try
		{
			// Below Honeycomb only android.text.ClipboardManager exists; newer releases wrap the
			// text in a plain-text ClipData labelled "simple text". Any exception is swallowed, so
			// a failed copy is silent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text", text);
				clipboard.setPrimaryClip(clip);
			}
		}
		catch (Exception e)
		{
		}
	}
}
