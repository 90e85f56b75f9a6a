/*
 * Pages through MR users by GET. The request names a start uid and a page size, and need_question
 * can ask for each user's questions. The reply's Res wraps a Count and a list of MRUser records.
 * Each record pairs a User with an Answer.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class MRUserGetListTask extends
		NetTask<MRUserGetListTask.MRUserGetListRequest, MRUserGetListTask.MRUserGetListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=MR.User.GetList";
		mRequestMethod = "GET";
	}

	/**
	 * need_question starts at 0, so users come back without their questions unless the caller sets
	 * a non-zero value.
	 */
	public static class MRUserGetListRequest extends ORequest {
		/**
		 * 必填,用户所属设备信息
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填,token 信息,见 Mr User Regist
		 */
		public String token;
		/**
		 * 必填,分页起始 ID
		 */
		public long startuid;
		/**
		 * 必填,分页大小
		 */
		public int pagesize;
		/**
		 * 非必填, 是否需要获取用户的Question 0:不需要 非0:需要
		 */
		public int need_question = 0;
	}
	
	public static class MRUserGetListResponse extends OResponse {
		public MRUserList Res;
	}
	
	public static class MRUserList implements INoProguard{
		public int Count;
		public ArrayList<MRUser> MRUsers;
	}
	
	/**
	 * Groups a user's Uid and Source with the User object and an Answer that may be null.
	 */
	public static class MRUser implements INoProguard{
		/**
		 * 用户ID
		 */
		public long Uid;
		/**
		 * 用户源
		 */
		public long Source;
		/**
		 * 必填,对象
		 */
		public User User;
		/**
		 * 非必填,对象
		 */
		public Answer Answer;
	}
}
