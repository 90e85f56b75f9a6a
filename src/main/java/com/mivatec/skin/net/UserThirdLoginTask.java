/*
 * Sets up a NetTask that logs in with a third-party account id as a GET request and returns the
 * matching User in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

public class UserThirdLoginTask extends
		NetTask<UserThirdLoginTask.UserThirdLoginRequest, UserThirdLoginTask.UserThirdLoginResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api.example/mf_test/handler.aspx?api=User.ThirdLogin";
		mRequestMethod = "GET";

		// 参数：appname，third_id，third_type
	}

	public static class UserThirdLoginRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME;
		public String third_id;
		/**
		 * Defaults to "qq"; set it before sending to use any other third-party type.
		 */
		public String third_type = "qq";
	}

	public static class UserThirdLoginResponse extends
			OResponse {
		public User Res;
	}
}
