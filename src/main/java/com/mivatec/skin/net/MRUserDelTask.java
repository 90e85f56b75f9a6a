/*
 * Deletes one MR user by id via GET, sending the app name and token, and reports the outcome in
 * Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class MRUserDelTask extends
		NetTask<MRUserDelTask.MRUserDelRequest, MRUserDelTask.MRUserDelResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.User.Del";
		mRequestMethod = "GET";
	}

	/**
	 * MRUid is a primitive long, so it is 0 if the caller never sets it.
	 */
	public static class MRUserDelRequest extends ORequest {
		/**
		 * 必填,用户所属设备信息
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填,Update 操作所用 token 保持与 SetMRUser 一致
		 */
		public String token;
		/**
		 * 必填,MR 用户 ID
		 */
		public long MRUid;
	}
	
	/**
	 * Res starts at 0, so read a delete as successful only when the reply gives 1.
	 */
	public static class MRUserDelResponse extends OResponse {
		/**
		 * 置1即删除成功
		 */
		public int Res = 0;
	}
}
