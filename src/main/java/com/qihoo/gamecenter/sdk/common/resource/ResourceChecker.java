/*
 * Checks that assets/360sdk_res holds exactly the expected data files, in sorted order. It shows a
 * toast naming what is missing, and caches success in a static flag.
 */
package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import java.io.IOException;
import java.util.Arrays;

public class ResourceChecker {
	/**
	 * Set only after a full pass, so later calls skip the asset listing; failures leave it false
	 * and retry.
	 */
	private static boolean verified = false;

	public static boolean checkResources(Context context) {
		if (verified) return true;
		// Two constant strings are compared, so b is always false: len is 6 and only i=6 is
		// skipped, expecting res_518_1 to res_518_5 and res_518_7.
		boolean b = "SOCIAL_PAY".equals("PAY");
		try {
			int len = b ? 5 : 6;
			String[] arr = context.getAssets().list("360sdk_res");
			if (arr.length != len) {
				ToastUtil.show(context, "没有找到assets/360sdk_res资源");
				return false;
			}
			// Sorting lets the i loop walk arr in order; single-digit suffixes sort the same way
			// lexically and numerically.
			Arrays.sort(arr);
			int j = 0;
			for (int i = 1; i <= 7; i++) {
				if (i != 4 || !b) {
					if (6 != i) {
						String s = String.format("res_%d_%d.dat", 518, i);
						if (!arr[j++].equalsIgnoreCase(s)) {
							ToastUtil.show(context, "没有找到assets/360sdk_res/" + s);
							return false;
						}
					}
				}
			}
			verified = true;
			return true;
		} catch (IOException e) {
			ToastUtil.show(context, "您没有拷贝assets/360sdk_res资源");
		}
		return false;
	}
}
