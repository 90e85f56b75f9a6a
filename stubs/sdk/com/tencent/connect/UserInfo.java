package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/**
 * Stand-in for the Tencent QQ Connect SDK's user info call (com.tencent.connect): the stand-in
 * keeps no QQ profile, so the request is reported as cancelled.
 */
public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onCancel();
	}
}
