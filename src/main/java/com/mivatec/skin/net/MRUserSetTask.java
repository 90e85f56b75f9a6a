/*
 * Calls the MR.User.Set endpoint by GET with the app name and a token, and reads an int Res from
 * the reply.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class MRUserSetTask extends
		NetTask<MRUserSetTask.MRUserSetRequest, MRUserSetTask.MRUserSetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.User.Set";
		mRequestMethod = "GET";
	}

	public static class MRUserSetRequest extends ORequest {
		/**
		 * 必填, 用户所属设备信息
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 验证信息
		 */
		public String token;
	}
	
	public static class MRUserSetResponse extends OResponse {
		/**
		 * A primitive int, so it starts at 0 rather than null.
		 */
		public int Res;
	}
}
