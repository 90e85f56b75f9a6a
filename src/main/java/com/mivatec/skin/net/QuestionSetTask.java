package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * @api Question.Set 问题类接口
 */
public class QuestionSetTask
		extends
		NetTask<QuestionSetTask.QuestionSetRequest, QuestionSetTask.QuestionSetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.Set";
		mRequestMethod = "GET";
	}

	public static class QuestionSetRequest extends ORequest {
		/**
		 * 非必填,默认添加问题传0; 追加问题传已有问题的qid
		 */
		public Long qid;
		/**
		 * 必填, 问题内容
		 */
		public String Content;
		/**
		 * 非必填, 诊金
		 */
		public Double Cost;
		public long Doctor_Uid;
		/**
		 * 必填, 用户token
		 */
		public String Token;
		/**
		 * 非必填, 症状
		 */
		public ArrayList<String> Symptom;
		/**
		 * 非必填, 部位
		 */
		public ArrayList<String> Part;
		/**
		 * 非必填, 图片
		 */
		public ArrayList<String> Pic;
		/**
		 * 必填, 状态
		 */
		public int Status;
		/**
		 * 非必填, 支付密码
		 */
		public String PayPwd;

		public int is_user_del_question = 0;
		/**
		 * 非必填, 用户年龄
		 */
		public int Age;

		/**
		 * 非必填, 0:不预约(默认) 1:预约
		 */
		public int Is_Appoint = 0;

		/**
		 * 必填,终端标识
		 */
		public String appname = GlobalSettings.APP_NAME;
	}

	public static class QuestionSetResponse extends OResponse {
		/**
		 * 返回的qid
		 */
		public String Res;
	}
}
