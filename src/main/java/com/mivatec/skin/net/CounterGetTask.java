/*
 * Fetches counters for several types and IDs in one GET call. The response nests them as one entry
 * per type, and each entry holds a list of per-ID counts.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取计数
 */
public class CounterGetTask
		extends NetTask<CounterGetTask.CounterGetRequest, CounterGetTask.CounterGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/mf_test/handler.aspx?api=Counter.Get";
		mRequestMethod = "GET";
	}

	public static class CounterGetRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME; //调用客户端名
		public ArrayList<Integer> types;//type[]  计数的类型(1：粉丝数，2：粉丝人数，3：关注数，4：关注人数，5：积分，6：毛发检测次数)
		public ArrayList<Long> uids;//id[]    功能关联的ID
	}

	public static class CounterGetResponse extends OResponse {
		/**
		 * To read one count, find the TypeCount whose Key is the type, then the ValueCount in its
		 * Value list whose Key is the ID.
		 */
		public ArrayList<TypeCount> Res;//否   计数NULL
	}

	public static class TypeCount implements INoProguard {
		public int Key;//type
		public ArrayList<ValueCount> Value;
	}

	public static class ValueCount implements INoProguard {
		public long Key;//uid
		public int Value;//数量
	}
}
