/*
 * Calls the MR.Question.Set endpoint by GET, sending only the app name and a token.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class MRQuestionSetTask extends
		NetTask<MRQuestionSetTask.MRQuestionSetRequest, MRQuestionSetTask.MRQuestionSetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.Question.Set";
		mRequestMethod = "GET";
	}

	public static class MRQuestionSetRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 验证用令牌
		 */
		public String token;
	}
	
	/**
	 * Declares no fields of its own, so only OResponse's ResultCode, Head and ResultMessage are
	 * read back.
	 */
	public static class MRQuestionSetResponse extends OResponse {
	}
}
