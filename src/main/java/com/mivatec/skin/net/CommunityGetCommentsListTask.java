/*
 * Fetches one page of comments for a topic over GET and returns them as a list of the comment type
 * nested in CommunityTopicDetail.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取帖子评论列表
 */
public class CommunityGetCommentsListTask
		extends NetTask<CommunityGetCommentsListTask.CommunityGetCommentsListRequest, CommunityGetCommentsListTask.CommunityGetCommentsListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getComments";
		System.out.println("==111111=mUrl===========" + mUrl);
		mRequestMethod = "GET";
	}

	public static class CommunityGetCommentsListRequest extends ORequest {
		public long tid; // 帖子ID
		/**
		 * Boxed, so it starts as null rather than 0, unlike step, which starts at 0.
		 */
		public Integer page; // 页数 默认是 0
		public int step; // 步数
		/**
		 * A copy of the global token taken when the request object is created.
		 */
		public String token = GlobalSettings.sToken; // Token
	}

		public static class CommunityGetCommentsListResponse extends OResponseMai {
			public ArrayList<CommunityTopicDetail.Comments> data;
		}
}
