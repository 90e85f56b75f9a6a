/*
 * Asks the backend over GET to issue a verification code for a mobile number, marking the caller
 * as an app client.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 获取验证码
 */
public class ConfirmCodeGetTask
		extends NetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/mf_test/handler.aspx?api=ConfirmCode.Get";
		mRequestMethod = "GET";
	}

	public static class ConfirmCodeGetRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * Defaults to 1, the app-client value.
		 */
		public int AppType = 1;//0表示机器人客户端，1表示APP客户端
		public String mobile;//手机号
		public int ConfirmCodeType = 0;//验证码类型（注册登录 0）
	}

	public static class ConfirmCodeGetResponse extends OResponse {
		/**
		 * Here 1 means success, whereas the check task treats 0 as success.
		 */
		public int Res = 0;//0表失败；1表成功
	}
}
