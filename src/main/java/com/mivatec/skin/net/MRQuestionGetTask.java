/*
 * Fetches specific questions by qid using GET. The reply's Res is a list of QuestionAnswer
 * entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MRQuestionGetTask extends
		NetTask<MRQuestionGetTask.MRQuestionGetRequest, MRQuestionGetTask.MRQuestionGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.Question.Get";
		mRequestMethod = "GET";
	}

	/**
	 * appname comes preset, while qids starts null and must be filled by the caller.
	 */
	public static class MRQuestionGetRequest extends ORequest {
		/**
		 * 必填,terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填,Qid 列表
		 */
		public ArrayList<Long> qids;
	}

	public static class MRQuestionGetResponse extends OResponse {
		/**
		 * Res is a bare list, with no Count wrapper.
		 */
		public ArrayList<QuestionAnswer> Res;
	}
}
