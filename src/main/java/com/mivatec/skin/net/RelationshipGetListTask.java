/*
 * Pages through a user's relationships by POST; unlike most tasks here, it does not use GET. The
 * request takes a page index, an optional starting RsUid, a page size and optional filters. The
 * reply wraps a Count and a list of UserWrapper.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * @api RelationShip.GetList 好友用户关系类接口
 */
public class RelationshipGetListTask
		extends
		NetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=RelationShip.GetList";
		mRequestMethod = "POST";
	}

	/**
	 * Apart from appname and token, the fields are boxed Integer or Long, so each can stay null
	 * when a filter is not used.
	 */
	public static class RelationshipGetListRequest extends ORequest {
		/**
		 * 必填, terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填, 参数合法token
		 */
		public String token;
		/**
		 * 必填
		 */
		public Integer pageIndex;
		/**
		 * 非必填,分页起始RsUid
		 */
		public Long startrsuid;
		/**
		 * 必填, 分页大小
		 */
		public Integer pagesize;
		/**
		 * 非必填, 搜索关键字
		 */
		public String keyword;
		/**
		 * 非必填,用户类型
		 */
		public Integer RSUser_Type;
		/**
		 * 非必填 是否开启接收消息
		 */
		public Integer IS_RSAcceptMSG;
		/**
		 * 非必填, 用户源
		 */
		public Long RSSource;

		/**
		 * 1 进行中 0 已结束
		 */
		public static int SESSIONING = 1;
		/**
		 * Both constants are static. They belong to the class and are not sent as instance fields
		 * of a request.
		 */
		public static int SESSIONED = 0;
	}

	public static class RelationshipGetListResponse extends OResponse {
		public RelationsipGetListRes Res;
	}

	public static class RelationsipGetListRes implements INoProguard {
		/**
		 * Count arrives as its own field, apart from the Users list.
		 */
		public int Count;
		public ArrayList<UserWrapper> Users;
	}
}
