/*
 * Sets up a NetTask that sets a new password for a mobile number, checked with a confirmation
 * code, as a GET request that returns a User in Res. Nothing is configured until setContext is
 * called.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

public class UserSetPwdTask extends NetTask<UserSetPwdTask.UserSetPwdRequest, UserSetPwdTask.UserSetPwdResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl="http://www.api.example/mf_test/handler.aspx?api=User.SetPWD";
		mRequestMethod="GET";
	}

	public static class UserSetPwdRequest extends ORequest{
		public String appname=GlobalSettings.APP_NAME;
		public String mobile;
		public String pwd;
		public String confirmCode;
	}
	public static class UserSetPwdResponse extends OResponse{
		public User Res;
	}

}
