/*
 * Removes a topic from a user's favorites over GET, using the same request fields as the favorite
 * task and an empty response.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 帖子取消收藏
 */
public class CommunityUnFavoriteTopicTask
		extends NetTask<CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicRequest, CommunityUnFavoriteTopicTask.CommunityUnFavoriteTopicResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/unfavoriteTopic";
		mRequestMethod = "GET";
	}
	
	public static class CommunityUnFavoriteTopicRequest extends ORequest{
		public long tid; // 帖子ID
		public long uid; // 用户ID
		/**
		 * Read from the global token when the request is constructed, not when it is sent.
		 */
		public String token = GlobalSettings.sToken; // 必填
	}
	
	public static class CommunityUnFavoriteTopicResponse extends OResponseMai{
		
	}
}
