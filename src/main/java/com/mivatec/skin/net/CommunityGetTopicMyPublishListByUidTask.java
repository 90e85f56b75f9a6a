/*
 * Requests one page of the topics a given user has posted, over GET, and returns them as a list of
 * CommunityTopic.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取用户发布的帖子列表
 */
public class CommunityGetTopicMyPublishListByUidTask
		extends NetTask<CommunityGetTopicMyPublishListByUidTask.CommunityGetTopicMyPublishListByUidRequest, CommunityGetTopicMyPublishListByUidTask.CommunityGetTopicMyPublishListByUidResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getTopicListByUid";
		System.out.println("==111111=mUrl===========" + mUrl);
		mRequestMethod = "GET";
	}

	public static class CommunityGetTopicMyPublishListByUidRequest extends ORequest {
		/**
		 * ID of the user whose posts are listed; it is a primitive long, so an unset request asks
		 * for user 0.
		 */
		public long uid;
		/**
		 * A boxed page number that stays null until set, while step defaults to 0.
		 */
		public Integer page; // 页数 默认是 0
		public int step; // 步数
		public String token = GlobalSettings.sToken; // Token
	}

	public static class CommunityGetTopicMyPublishListByUidResponse extends OResponseMai {
		public ArrayList<CommunityTopic> data;
	}
}
