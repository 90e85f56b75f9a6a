/*
 * Sets up a NetTask that updates profile fields (Name, mobile, User_Type, GT_ClientID) for the
 * account identified by token, sent as a GET request that returns the updated User in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

/**
 * 用户接口--修改用户信息
 */
public class UserSetTask extends
		NetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api.example/mf_test/handler.aspx?api=User.Set";
		mRequestMethod = "GET";
	}

	public static class UserSetRequest extends
			ORequest {
		public String appname = GlobalSettings.APP_NAME;
		public String token;
		public String mobile;
		public String ConfirmCode;
		public String Name;
		/**
		 * This is a boxed Integer, unlike the int in the register request, so it can be set to
		 * null; it starts at 2.
		 */
		public Integer User_Type = 2;
		public String GT_ClientID;
	}

	public static class UserSetResponse extends
			OResponse {
		public User Res;
	}

}
