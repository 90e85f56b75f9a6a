package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 根据不同版块获取列表
 */
public class CommunityGetTopicListByPidTask
		extends NetTask<CommunityGetTopicListByPidTask.CommunityGetTopicListByPidRequest, CommunityGetTopicListByPidTask.CommunityGetTopicListByPidResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/Client/Community/getTopicListByPid";
		System.out.println("==111111=mUrl===========" + mUrl);
		mRequestMethod = "GET";
	}

	public static class CommunityGetTopicListByPidRequest extends ORequest {
		public int pid; // 默认模块(非必填, 默认-1) 0:CUMF 1:TOUMF 2:BEAUTY 3:EXPERTS 4:LOVES 5:PREGNANCY_PERIOD
		// 6:INFANCY 7:DOUBT
		public ArrayList<Integer> statuses; // 状态(非必填,默认0) 0:态度积极 1:通过 2:审核通过，未回复 3:审核通过，已回复 4:未通过，待提交 5:删除
		public long startQid; // 开始帖子ID 默认0 (例如：page=0,step=10,那么startQid=0,staus=0,则获取到0-10条态度积极的数据; page=1,step=10,那么startQid=10,staus=0,则获取到10-20条)
		public Integer page; // 页数 默认是 0
		public int step; // 步数
		public String token = GlobalSettings.sToken; // Token
	}

	public static class CommunityGetTopicListByPidResponse extends OResponseMai {
		public ArrayList<CommunityTopic> data;
	}
}
