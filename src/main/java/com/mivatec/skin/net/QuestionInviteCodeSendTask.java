/*
 * Asks by GET for an invite code to be sent to a mobile number with a given status, and receives
 * the code back as a string in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * @api Question.InviteCode.Send 问题类接口
 */
public class QuestionInviteCodeSendTask
		extends
		NetTask<QuestionInviteCodeSendTask.QuestionInviteCodeSendRequest, QuestionInviteCodeSendTask.QuestionInviteCodeSendResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.InviteCode.Send";
		mRequestMethod = "GET";
	}

	/**
	 * Status is a primitive int, so it is 0 unless the caller sets it. token and mobile start
	 * null.
	 */
	public static class QuestionInviteCodeSendRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 验证用令牌
		 */
		public String token;
		/**
		 * 必填, 目标mobile
		 */
		public String mobile;
		/**
		 * 必填, 状态
		 */
		public int Status;
	}
	
	/**
	 * The code comes back typed as a String, not a number.
	 */
	public static class QuestionInviteCodeSendResponse extends OResponse {
		/**
		 * 验证码
		 */
		public String Res;
	}
}
