/*
 * Pages through one user's questions by GET. The request carries the preset app name, a token, the
 * starting qid, a page size and a user id. The reply wraps a Count and the Questions list under
 * Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MRQuestionGetListTask extends
		NetTask<MRQuestionGetListTask.MRQuestionGetListRequest, MRQuestionGetListTask.MRQuestionGetListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.Question.GetList";
		mRequestMethod = "GET";
	}

	/**
	 * appname is filled from GlobalSettings.APP_NAME when the request is built. startQid, pageSize
	 * and uid are primitives that read 0 until set, and 0 is the value the comment gives for the
	 * first page.
	 */
	public static class MRQuestionGetListRequest extends ORequest {
		/**
		 * 必填,终端标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填,验证信息
		 */
		public String token;
		/**
		 * 必填,起始qid, 第一页请传递0
		 */
		public long startQid;
		/**
		 * 必填,每页请求数
		 */
		public int pageSize;
		/**
		 * 必填,用户ID
		 */
		public long uid;
	}
	
	public static class MRQuestionGetListResponse extends OResponse {
		public QuestionAnswerList Res;
	}
	
	public static class QuestionAnswerList implements INoProguard{
		public int Count;
		public ArrayList<QuestionAnswer> Questions;
	}
}
