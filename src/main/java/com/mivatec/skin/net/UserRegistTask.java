/*
 * Sets up a NetTask that registers a mobile number with a confirmation code and password as a GET
 * request, and receives the new User in Res. URL and method are assigned only once setContext
 * runs.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

/**
 * 用户接口--注册
 */
public class UserRegistTask extends NetTask<UserRegistTask.UserRegistRequest, UserRegistTask.UserRegistResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl="http://www.api.example/mf_test/handler.aspx?api=User.Regist";
		mRequestMethod="GET";
	}

	public static class UserRegistRequest extends ORequest{
		public String appname=GlobalSettings.APP_NAME;
		public String mobile;
		public String confirmCode;
		/**
		 * Starts at 2, and the caller can override it before sending.
		 */
		public int User_Type=2;
		public String pwd;
	}
	public static class UserRegistResponse extends OResponse{
		public User Res;
	}


}
