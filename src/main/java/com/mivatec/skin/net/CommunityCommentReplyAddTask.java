/*
 * Adds a comment on a topic, or a reply to a comment, over GET. setContext sets the endpoint and
 * method, the request names the topic, comment, user and kind, and the response's data type has no
 * fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 添加帖子评论回复接口
 */
public class CommunityCommentReplyAddTask
		extends NetTask<CommunityCommentReplyAddTask.CommunityCommentReplyAddRequest, CommunityCommentReplyAddTask.CommunityCommentReplyAddResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/ReplyAdd";
		mRequestMethod = "GET";
	}
	
	public static class CommunityCommentReplyAddRequest extends ORequest{
		public long tid; // 帖子ID
		public long cid; // 评论ID
		public long uid; // 用户ID
		public int type; // 评论或回复 0:评论 1:回复
		public String content; // 评论或回复内容
		/**
		 * Copied from the global token when this request is constructed, so a token set later is
		 * not seen by this object.
		 */
		public String token=GlobalSettings.sToken;
		public int pid; // 0:CUMF 1:TOUMF 2:BEAUTY 3:EXPERTS 4:LOVES 5:PREGNANCY_PERIOD 6:INFANCY 7:DOUBT
	}
	
	public static class CommunityCommentReplyAddResponse extends OResponseMai{
		public CommunityTopicAdd data;
	}
	
	public static class CommunityTopicAdd{
	}
}
