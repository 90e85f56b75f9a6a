/*
 * Looks up the verification code for a mobile number and code type over GET; the response returns
 * the code itself as a string, not a status number.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 查询验证码
 */
public class ConfirmCodeShowTask
		extends NetTask<ConfirmCodeShowTask.ConfirmCodeShowRequest, ConfirmCodeShowTask.ConfirmCodeShowResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/mf_test/handler.aspx?api=ConfirmCode.Show";
		mRequestMethod = "GET";
	}

	public static class ConfirmCodeShowRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME;
		public String mobile;//手机号
		/**
		 * Defaults to 0, the register and login type that the get and check tasks also use.
		 */
		public int ConfirmCodeType = 0;//验证码类型（注册登录 0）
	}

	public static class ConfirmCodeShowResponse extends OResponse {
		public String Res;//验证码
	}
}
