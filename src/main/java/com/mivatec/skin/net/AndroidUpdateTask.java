/*
 * Downloads a list of released app versions with a GET request that sends only appname. Each entry
 * in the reply gives a platform, a download address and a version string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AndroidUpdateTask extends NetTask<AndroidUpdateTask.AndroidUpdateRequest, AndroidUpdateTask.AndroidUpdateResponse> {

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		// This points at a static text file on the config host rather than the handler.aspx API
		// that the account and answer tasks call.
		mUrl = "http://www.skinapi.example/configservice_test/mf/data/AndroidUpdate.txt";
		mRequestMethod = "GET";
	}
	
	/**
	 * appname is the only field, so no token or user data is sent with the version check.
	 */
	public static class AndroidUpdateRequest extends ORequest{
		//String//appname 申请的应用
		public String appname = GlobalSettings.APP_NAME;
	   
	}
	
	//返回版本信息列表
	
	public static class AndroidUpdateResponse extends ArrayList<VersionInfo> implements INoProguard{}
	
	public static class VersionInfo{
		//返回参数
	    public String Platform;//Platform :  Android
		public String Url;//Url : "下载地址"
	    public String Ver;//Ver : 版本号
	}

}
