package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the Tencent QQ Connect SDK's session (com.tencent.connect): no sign-in completes,
 * so the session is never valid.
 */
public class QQAuth {

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}
}
