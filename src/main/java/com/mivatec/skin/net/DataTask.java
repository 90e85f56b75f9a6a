/*
 * Fetches a named configuration file and returns the raw body as a String.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

/**
 * 通用配置文件请求
 */
public class DataTask extends NetTask<DataTask.DataRequest, String> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// No request method is set here, so the one NetTask already holds is used; the {name}
		// placeholder matches the request's name field.
		mUrl = "http://www.backend.example/configservice_test/mf/data/{name}.txt";
	}

	public static class DataRequest extends ORequest {
		public String name;
		public String appname= GlobalSettings.APP_NAME;
	}

}
