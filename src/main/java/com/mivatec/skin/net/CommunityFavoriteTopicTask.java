/*
 * Marks a topic as a favorite for a user over GET; the request names the topic and the user, and
 * the response declares nothing beyond OResponseMai.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 帖子收藏
 */
public class CommunityFavoriteTopicTask
		extends NetTask<CommunityFavoriteTopicTask.CommunityFavoriteTopicRequest, CommunityFavoriteTopicTask.CommunityFavoriteTopicResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/favoriteTopic";
		mRequestMethod = "GET";
	}
	
	public static class CommunityFavoriteTopicRequest extends ORequest{
		public long tid; // 帖子ID
		public long uid; // 用户ID
		/**
		 * Taken from the global token at construction, so build the request only after the token
		 * is set.
		 */
		public String token = GlobalSettings.sToken; // 必填
	}
	
	public static class CommunityFavoriteTopicResponse extends OResponseMai{
		
	}
}
