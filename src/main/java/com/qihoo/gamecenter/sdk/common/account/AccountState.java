/*
 * Exposes the current session id through a static getter.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * 当前登录会话（360 游戏中心登录后填入）
 */
public class AccountState {
	private static String sessionId;

	public static String getSessionId() {
		return sessionId;
	}
}
