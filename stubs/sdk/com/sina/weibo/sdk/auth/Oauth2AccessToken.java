package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: the access token that a completed sign-in hands back in a Bundle.
 */
public class Oauth2AccessToken {

	private String mToken;
	private String mUid;

	/**
	 * null when the bundle carries no access_token
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null || values.getString("access_token") == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mToken = values.getString("access_token");
		token.mUid = values.getString("uid");
		return token;
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0;
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}
}
