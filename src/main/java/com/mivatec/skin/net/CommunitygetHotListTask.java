/*
 * Requests one page of hot topics over GET, optionally limited to one section by pid, and returns
 * CommunityTopic entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取热门版块列表
 */
public class CommunitygetHotListTask
		extends NetTask<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse>{

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getHotList";
		mRequestMethod = "GET";
	}
	
	public static class CommunitygetHotListRequest extends ORequest{
		public Integer page; // 页数 默认是 0
		/**
		 * A new request holds 0 here, which is the first section code, not the -1 default
		 * described in this comment; set -1 explicitly to get that default.
		 */
		public int pid; // 默认模块(非必填, 默认-1) 0:CUMF 1:TOUMF 2:BEAUTY 3:EXPERTS 4:LOVES 5:PREGNANCY_PERIOD 6:INFANCY 7:DOUBT
		public int step; // 步数
		public String token = GlobalSettings.sToken; // 必填
	}
	
	public static class CommunitygetHotListResponse extends OResponseMai{
		public ArrayList<CommunityTopic> data;
	}
}
