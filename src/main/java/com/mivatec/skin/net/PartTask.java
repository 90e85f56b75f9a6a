/*
 * Downloads a static body-part data file by GET and maps it to a list of PartItem entries. Each
 * entry pairs a Key with a list of string Values.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 获取身体部位静态数据
 */
public class PartTask extends
		NetTask<PartTask.PartRequest, PartTask.PartResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/configservice_test/mf/data/Part.txt";
		mRequestMethod = "GET";
	}

	public static class PartRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME;
	}

	/**
	 * Extends ArrayList rather than OResponse, so the reply has no result code or message fields.
	 */
	public static class PartResponse extends ArrayList<PartItem> implements
			INoProguard {
	}

	/**
	 * Each item pairs one Key with its list of Value strings.
	 */
	public static class PartItem implements INoProguard {
		public String Key;
		public ArrayList<String> Value;
	}
}
