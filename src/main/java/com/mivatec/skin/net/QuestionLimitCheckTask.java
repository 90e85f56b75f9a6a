/*
 * Checks by GET whether the user is limited in asking questions, using the app name and a token.
 * It returns four share counters in a QuestionLimit.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * @api Question.Limit.Check 问题类接口
 */
public class QuestionLimitCheckTask
		extends
		NetTask<QuestionLimitCheckTask.QuestionLimitCheckRequest, QuestionLimitCheckTask.QuestionLimitCheckResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.Limit.Check";
		mRequestMethod = "GET";
	}

	public static class QuestionLimitCheckRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 用户token
		 */
		public String token;
	}
	
	public static class QuestionLimitCheckResponse extends OResponse {
		/**
		 * Res holds the limit counters and stays null until a reply fills it.
		 */
		public QuestionLimit Res;
	}
	
	/**
	 * All four counters are primitive ints, so each starts at 0 before parsing.
	 */
	public static class QuestionLimit {
        /**
         * 是否限制
         */
        public int IsLimited;
        /**
         * 当前每次需要分享的数量
         */
        public int ShareLimit;
        /**
         * 当前分享后可提问的剩余量
         */
        public int RemainShare;
        /**
         * 设定的 SharedLimit
         */
        public int SysLimit;
	}
}
