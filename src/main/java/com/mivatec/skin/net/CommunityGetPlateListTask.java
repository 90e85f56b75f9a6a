/*
 * Loads one page of section entries over GET, optionally filtered by status codes and a starting
 * topic ID, and returns each entry as a CommunityPlateList.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityPlateList;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取版块列表
 */
public class CommunityGetPlateListTask
		extends NetTask<CommunityGetPlateListTask.CommunityGetPlateListRequest, CommunityGetPlateListTask.CommunityGetPlateListResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getPlateList";
		System.out.println("==111111=mUrl===========" + mUrl);
		mRequestMethod = "GET";
	}

	public static class CommunityGetPlateListRequest extends ORequest {
		public ArrayList<Integer> statuses; // 状态(非必填,默认0) 0:态度积极 1:通过 2:审核通过，未回复 3:审核通过，已回复 4:未通过，待提交 5:删除
		/**
		 * Boxed, so it can stay null; following the pattern in this comment, page 2 with step 10
		 * gives startQid 20.
		 */
		public Long startQid; // 开始帖子ID 默认0 (例如：page=0,step=10,那么startQid=0,staus=0,则获取到0-10条态度积极的数据; page=1,step=10,那么startQid=10,staus=0,则获取到10-20条)
		public Integer page; // 页数 默认是 0
		/**
		 * Page size: page 3 with step 10 covers entries 30 to 40.
		 */
		public int step; // 步数
		public String token = GlobalSettings.sToken; // Token
	}

	public static class CommunityGetPlateListResponse extends OResponseMai {
		public ArrayList<CommunityPlateList> data;
	}
}
