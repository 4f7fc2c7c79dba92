/*
 * Exposes the current account's qid and token through static getters.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * 当前登录账号（360 游戏中心登录后填入）
 */
public class AccountInfo {
	private static String qid;
	private static String token;

	public static String getQid() {
		return qid;
	}

	public static String getToken() {
		return token;
	}
}
