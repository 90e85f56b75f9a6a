package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ Connect SDK's token (com.tencent.connect). Nobody is signed in, so
 * there is no open id.
 */
public class QQToken {

	public String getOpenId() {
		return null;
	}
}
