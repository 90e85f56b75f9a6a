/*
 * Asks the community host whether a user has favorited one item, sending uid and tid by GET. The
 * answer comes only through the response status.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 检查当前用户是否收藏文章
 *
 */
public class CommunityCheckFavoriteTask extends NetTask<CommunityCheckFavoriteTask.CommunityCheckFavoriteRequest, CommunityCheckFavoriteTask.CommunityCheckFavoriteResponse>{

	@Override
	public void setContext(Context context) {

		super.setContext(context);
		
		// This uses the community host, not the skin API host that the account and answer tasks
		// call.
		mUrl = "http://www.community.example/Client/Community/check_favorite";
		mRequestMethod = "GET";
	}
	
	public static class CommunityCheckFavoriteRequest extends ORequest{
		//uid : long 用户ID
		//tid : long 咨询ID
		public long uid;
		public long tid;
	}
	
	/**
	 * Declares no fields of its own, so the answer comes only from what OResponseMai parses, the
	 * status noted below.
	 */
	public static class CommunityCheckFavoriteResponse extends OResponseMai{
		//status 0 有收藏  1036 没有收藏
	}
}
