package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), which no registry serves. Sign-in
 * is reported as cancelled through the listener; a share is accepted and the last one is kept.
 */
public class Tencent {

	private final QQToken mToken = new QQToken();

	/** The parameters of the last share. */
	Bundle mLastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		listener.onCancel();
	}

	public boolean isSessionValid() {
		return false;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		mLastShare = new Bundle(params);
	}
}
