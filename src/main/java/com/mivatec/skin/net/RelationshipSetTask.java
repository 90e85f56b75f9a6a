/*
 * Updates one relationship, identified by rsuid, through GET. The request can set a follow flag,
 * visit time, name, mobile, condition, diagnosis, source and message setting. A RelationShip is
 * returned in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.RelationShip;
import com.mivatec.skin.util.GlobalSettings;

public class RelationshipSetTask extends
		NetTask<RelationshipSetTask.RelationshipSetRequest, RelationshipSetTask.RelationshipSetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=RelationShip.Set";
		mRequestMethod = "GET";
	}

	/**
	 * rsuid is a primitive long, while is_follow, RSSource and IS_RSAcceptMSG are boxed Integers
	 * that can stay null.
	 */
	public static class RelationshipSetRequest extends ORequest {
		/**
		 * 必填,terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 参数合法 token
		 */
		public String token;
		/**
		 * 必填,RSUid
		 */
		public long rsuid;
		/**
		 * 非必填, 是否设置为重点跟进
		 */
		public Integer is_follow;

		/**
		 * 非必填, 就诊时间
		 */
		public JsonDate Visiting_Time;

		/**
		 * These fields carry no documented requirement; as reference types, they start null.
		 */
		public String Name;
		public String Mobile;
		public String Condition;
		public String Diagnose;
		public Integer RSSource;

		/**
		 * 是否接收消息
		 */
		public Integer IS_RSAcceptMSG;
	}

	public static class RelationshipSetResponse extends OResponse {
		public RelationShip Res;
	}
}
