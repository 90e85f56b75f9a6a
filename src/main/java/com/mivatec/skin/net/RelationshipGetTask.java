/*
 * Fetches specific relationships by a list of RSUids via GET, with the app name and a token. Res
 * wraps a Users list of UserWrapper, with no Count.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取好友
 * @api RelationShip.Get 好友用户关系类接口
 */
public class RelationshipGetTask
		extends
		NetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=RelationShip.Get";
		mRequestMethod = "GET";
	}

	/**
	 * rsuids starts as null and must be assigned by the caller.
	 */
	public static class RelationshipGetRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 参数合法 token
		 */
		public String token;
		/**
		 * 必填, RSUid 列表
		 */
		public ArrayList<Long> rsuids;
	}

	public static class RelationshipGetResponse extends OResponse {
		public RelationshipGetRes Res;
	}

	/**
	 * Holds only Users, unlike the list task's result, which also carries a Count.
	 */
	public static class RelationshipGetRes implements INoProguard {
		public ArrayList<UserWrapper> Users;
	}
}
