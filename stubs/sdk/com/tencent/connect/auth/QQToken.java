package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ Connect SDK's token (com.tencent.connect): the open id of the QQ
 * account signed in, or null while nobody is.
 */
public class QQToken {

	private final String mOpenId;

	public QQToken(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}
}
