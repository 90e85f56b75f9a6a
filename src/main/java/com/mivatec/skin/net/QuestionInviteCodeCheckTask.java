/*
 * Checks by GET whether an invite code is valid for a given doctor uid, and returns the verdict in
 * Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * @api Question.InviteCode.Check 问题类接口
 */
public class QuestionInviteCodeCheckTask
		extends
		NetTask<QuestionInviteCodeCheckTask.QuestionInviteCodeCheckRequest, QuestionInviteCodeCheckTask.QuestionInviteCodeCheckResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.InviteCode.Check";
		mRequestMethod = "GET";
	}

	/**
	 * Doctor_Uid is a primitive long, so it is 0 if never set. Invite_Code starts null.
	 */
	public static class QuestionInviteCodeCheckRequest extends ORequest {
		/**
		 * 必填,terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填,医生 Uid
		 */
		public long Doctor_Uid;
		/**
		 * 必填,邀请码
		 */
		public String Invite_Code;
	}
	
	/**
	 * Res starts at 0, so accept the code only when the reply sets Res to 1.
	 */
	public static class QuestionInviteCodeCheckResponse extends OResponse {
		/**
		 * 1:邀请码正确 0:邀请码错误
		 */
		public int Res = 0;
	}
}
