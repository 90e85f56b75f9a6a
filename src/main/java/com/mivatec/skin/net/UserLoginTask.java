/*
 * Sets up a NetTask that sends a mobile number and password to the login action as a GET request,
 * and receives a User in the response's Res field. The URL and method are assigned only in
 * setContext, so the task needs a context before it runs.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

/**
 * 用户接口--登录
 */
public class UserLoginTask extends NetTask<UserLoginTask.UserLoginRequest, UserLoginTask.UserLoginResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl="http://www.api.example/mf_test/handler.aspx?api=User.Login";
		mRequestMethod="GET";
	}

	public static class UserLoginRequest extends ORequest{
		public String appname=GlobalSettings.APP_NAME;
		public String mobile;
		public String pwd;
	}
	public static class UserLoginResponse extends OResponse{
		public User Res;
	}
}
