/*
 * Checks a verification code for a mobile number over GET and reports the outcome as an integer
 * code.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 验证码验证
 */
public class ConfirmCodeCheckTask extends NetTask<ConfirmCodeCheckTask.ConfirmCodeCheckRequest, ConfirmCodeCheckTask.ConfirmCodeCheckResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/mf_test/handler.aspx?api=ConfirmCode.Check";
		mRequestMethod = "GET";
	}

	public static class ConfirmCodeCheckRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME;
		public String mobile;//手机号
		public int ConfirmCodeType = 0;//验证码类型（注册登录 0）
		public String ConfirmCode;//验证码
	}

	public static class ConfirmCodeCheckResponse extends OResponse {
		/**
		 * Here 0 means success, the reverse of the get task, where 0 means failure.
		 */
		public int Res = 0;//0：成功；1：无此数据；2：验证码不匹配；3：验证码过期；
	}
}
