package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取问题列表
 * @api Question.GetList 问题类接口
 */
public class QuestionGetListTask
		extends
		NetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=Question.GetList";
		mRequestMethod = "GET";
	}

	public static class QuestionGetListRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 参数合法token
		 */
		public String token;
		/**
		 * 必填, 起始 qid
		 */
		public Long startQid;
		/**
		 * 必填, 请求返回数
		 */
		public Integer pageSize;
		/**
		 * 非必填, 用户 Uid
		 */
		public Long uid;
		/**
		 * 必填, 回复医生Uid
		 */
		public Long doctor_uid;
		/**
		 * 非必填, Status 列表
		 */
		public ArrayList<Integer> statuses;
		/**
		 * 非必填, 症状列表
		 */
		public ArrayList<String> Symptoms;
		/**
		 * 非必填, Sex 列表
		 */
		public ArrayList<Integer> sex;
		/**
		 * 非必填, AgeSet 列表
		 */
		public ArrayList<Integer> ageRanges;
		/**
		 * 非必填, 查询关键字
		 */
		public String keyWord;
		/**
		 * 非必填, 查询排序字段
		 */
		public String sort;
		public Integer is_user_del_question;
		/**
		 * 非必填, 查询是否包含已停诊医生
		 */
		public Integer is_user_del;

		/**
		 * 非必填, 查询是否只查询可做方案问题咨询
		 */
		public Integer Is_Appraise;

		/**
		 * 非必填, 查询是否有诊金问题
		 */
		public Integer Is_Cost;

		public String Sort;

		/**
		 * 非必填 是否查询方案 0:否, 1:是(默认)
		 */
		public int is_find_drugs = 1;
	}

	public static class QuestionGetListResponse extends OResponse {
		public QuestionList Res;
	}

	public static class QuestionList implements INoProguard, Serializable {
		public int Count;
		public ArrayList<QuestionAnswer> Questions;
	}
}
