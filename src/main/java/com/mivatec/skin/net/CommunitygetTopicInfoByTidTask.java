/*
 * Fetches a topic's details over GET, together with a page of its comments chosen by startQid,
 * page and step, and returns them as one CommunityTopicDetail.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.util.GlobalSettings;

/**
 * 帖子详情
 */
public class CommunitygetTopicInfoByTidTask
		extends NetTask<CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidRequest, CommunitygetTopicInfoByTidTask.CommunitygetTopicInfoByTidResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getTopicInfoByTid";
		mRequestMethod = "GET";
	}
	
	public static class CommunitygetTopicInfoByTidRequest extends ORequest{
		public long tid; // 帖子ID
		/**
		 * Starts at 0 when not set, as do tid and startQid, because all three are primitive longs.
		 */
		public long uid; // 用户ID
		public long startQid; // 开始评论消息ID 默认0 (例如：page=0,step=10,那么startQid=0,staus=0,则获取到0-10条; page=1,step=10,那么startQid=10,staus=0,则获取到10-20条)
		public Integer page; // 页数 默认是 0
		public int step; // 步数
		/**
		 * Copied from the global token when the request is built.
		 */
		public String token = GlobalSettings.sToken;
	}
	
	public static class CommunitygetTopicInfoByTidResponse extends OResponseMai{
		public CommunityTopicDetail data;
	}
}
