package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopicDetail;
import com.mivatec.skin.util.GlobalSettings;

/**
 * 发表评论，修改评论，回复评论
 *
 */
public class CommunityCommentAddTask extends NetTask<CommunityCommentAddTask.CommunityCommentAddRequest, CommunityCommentAddTask.CommunityCommentAddResponse>{

	@Override
	public void setContext(Context context) {

		super.setContext(context);
		
		mUrl = "http://www.community.example/Client/Community/CommentAdd";
		mRequestMethod = "GET";
	}
	
	public static class CommunityCommentAddRequest extends ORequest{
		//type : int 0文章 1咨询
		//tid : int 文章或者咨询ID
		//pid : int 评论父ID 0为初始评论 非0为回复评论
		//content : string 5-5000英文字符 去空字符处理 必填
		//token : string
		//uid : long 用户ID
		public int type;
		public int tid;
		public int pid;
		public String content;
		public long uid;
		public String token = GlobalSettings.sToken;
	}
	
	public static class CommunityCommentAddResponse extends OResponseMai{
		//status 0表示成功 -1001 评论内容太多
		public CommunityTopicDetail.Comments data;
	}
}
