/*
 * Looks up MR users by a list of uids using GET. Res comes back as a plain list of User objects.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MRUserGetTask extends
		NetTask<MRUserGetTask.MRUserGetRequest, MRUserGetTask.MRUserGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.User.Get";
		mRequestMethod = "GET";
	}

	/**
	 * appname is preset, while uids starts null and must be assigned before the task runs.
	 */
	public static class MRUserGetRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, Uid 列表
		 */
		public ArrayList<Long> uids;
	}
	
	public static class MRUserGetResponse extends OResponse {
		public ArrayList<User> Res;
	}
}
