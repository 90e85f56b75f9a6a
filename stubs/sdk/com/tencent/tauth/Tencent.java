package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which no registry serves. Sign-in
 * is reported as cancelled through the listener, unless a test has called setNextLogin, which makes
 * only the next sign-in succeed as the QQ account it names; a share is accepted and the last one is
 * kept.
 */
public class Tencent {

	/** The SDK's answer to the next sign-in ({"openid", "access_token"}), or null: cancelled. */
	private static JSONObject sNextLogin;

	private QQToken mToken = new QQToken(null);

	/** The parameters of the last share. */
	Bundle mLastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * For tests only: the next sign-in succeeds with this open id and access token.
	 */
	public static synchronized void setNextLogin(String openId, String accessToken) throws Exception {
		sNextLogin = new JSONObject().put("openid", openId).put("access_token", accessToken);
	}

	public void loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		JSONObject answer;
		synchronized (Tencent.class) {
			answer = sNextLogin;
			sNextLogin = null;
		}
		if (answer == null) {
			listener.onCancel();
			return;
		}
		mToken = new QQToken(answer.optString("openid"));
		listener.onComplete(answer);
	}

	public boolean isSessionValid() {
		return mToken.getOpenId() != null;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		mLastShare = new Bundle(params);
	}
}
