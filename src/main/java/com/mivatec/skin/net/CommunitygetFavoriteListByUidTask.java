/*
 * Lists one page of the topics a user has favorited, over GET, and returns them as CommunityTopic
 * entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取用户收藏列表
 */
public class CommunitygetFavoriteListByUidTask
		extends NetTask<CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidRequest, CommunitygetFavoriteListByUidTask.CommunitygetFavoriteListByUidResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getFavoriteListByUid";
		mRequestMethod = "GET";
	}
	
	/**
	 * uid selects whose favorites are listed; page is boxed and starts as null, step starts at 0,
	 * and the token is copied from the global value at construction.
	 */
	public static class CommunitygetFavoriteListByUidRequest extends ORequest{
		public long uid; // 用户ID
		public Integer page; // 页数 默认是 0
		public int step; // 步数
		public String token = GlobalSettings.sToken; // 必填
	}
	
	public static class CommunitygetFavoriteListByUidResponse extends OResponseMai{
		public ArrayList<CommunityTopic> data;
	}
}
