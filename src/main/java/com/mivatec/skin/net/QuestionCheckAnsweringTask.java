/*
 * Asks by GET, with the app name and a token, how many questions each listed uid is currently
 * answering.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 搜索用户正在回答的问题数
 * @api Question.CheckAnswering 问题类接口
 */
public class QuestionCheckAnsweringTask
		extends
		NetTask<QuestionCheckAnsweringTask.QuestionCheckAnsweringRequest, QuestionCheckAnsweringTask.QuestionCheckAnsweringResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.CheckAnswering";
		mRequestMethod = "GET";
	}

	public static class QuestionCheckAnsweringRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 参数合法token
		 */
		public String token;
		/**
		 * 必填, Uid 列表
		 */
		public ArrayList<Long> uids;
	}

	/**
	 * Res lines up with the request's uids by position. For example, uids [5, 9] give Res as [the
	 * count for 5, the count for 9].
	 */
	public static class QuestionCheckAnsweringResponse extends OResponse {
		/**
		 * 医生正在回复的问题数，按入参顺序对应
		 */
		public ArrayList<Integer> Res;
	}
}
