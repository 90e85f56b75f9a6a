/*
 * Downloads the payment configuration over GET as a flat list of entries, each with a title,
 * description and cost.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 支付配置文件
 */
public class CostPayTask
		extends NetTask<CostPayTask.CostPayRequest, CostPayTask.CostPayResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/configservice_test/mf/data//Cost_Pay.txt";
		mRequestMethod = "GET";
	}

	public static class CostPayRequest extends ORequest {
	}

	/**
	 * The response is the list itself, with no wrapper object or status field around it.
	 */
	public static class CostPayResponse extends ArrayList<CostPayItem> implements INoProguard {
	}

	public static class CostPayItem implements INoProguard {
		public String Title;
		public String Desc;
		public Double Cost;
	}
}
