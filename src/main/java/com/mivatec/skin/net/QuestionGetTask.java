/*
 * Fetches specific questions by qid via GET with a token, and can include their plans through
 * is_find_drugs. Res returns a list of QuestionAnswer.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取问题
 * @api Question.Get 问题类接口
 */
public class QuestionGetTask
		extends
		NetTask<QuestionGetTask.QuestionGetRequest, QuestionGetTask.QuestionGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.Get";
		mRequestMethod = "GET";
	}

	/**
	 * is_find_drugs starts at 1, so plans are requested unless the caller sets it to 0. qids
	 * starts null and must be filled.
	 */
	public static class QuestionGetRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 参数合法token
		 */
		public String token;
		/**
		 * 必填, Qid 列表
		 */
		public ArrayList<Long> qids;
		/**
		 * 非必填 是否查询方案 0:否, 1:是(默认)
		 */
		public int is_find_drugs = 1;
	}

	public static class QuestionGetResponse extends OResponse {
		/**
		 * A bare list, with no Count wrapper.
		 */
		public ArrayList<QuestionAnswer> Res;
	}
}
