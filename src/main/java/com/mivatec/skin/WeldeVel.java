/*
 * Process-wide setup. onCreate stores the instance in a static field, sets
 * GlobalSettings.sApp4Doctor, and creates the app directories. It also points the shared
 * connection at the API and picture base paths, registers the sharing app identifiers and starts
 * the FIR SDK. onTerminate may release the database helper.
 */
package com.mivatec.skin;

import android.app.Application;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.share.ShareWeiboUtils;
import com.soltazo.common.utils.ImageUtils;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.utils.FilesUtil;

import im.fir.sdk.FIR;

public class WeldeVel extends Application {

	/**
	 * Holds the instance assigned in onCreate; getInstance returns it.
	 */
	protected static WeldeVel application;

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalSettings.sApp4Doctor = true;
		application = this;
		FilesUtil.createDir();
		
		ConnectionCommon.getInstance().setRequestPath("http://www.api-host.example/");
		ConnectionCommon.getInstance().setRequestPicPath("http://www.api-host.example/mfpic/");
		
		ShareWXUtils.setWXAPPID(GlobalSettings.WEIXIN_APP_ID);
		ShareWXUtils.setWXAPPSECRET(GlobalSettings.WEIXIN_APP_SECRET);

		ShareQQUtils.setQQAPPID(GlobalSettings.QQ_APP_ID);

		ShareWeiboUtils.setWeiboAPPID(GlobalSettings.WEIBO_APP_KEY);

		ImageUtils.yasuo = 1024*900;

		FIR.init(this);

		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// The database helper is released when a user is set or the uid is still 0.
		if(GlobalSettings.sUser != null || GlobalSettings.sUid == 0){
			DBUtil.getInstance(this).release();
		}
		super.onTerminate();
	}

	public WeldeVel getInstance(){
		return application;
	}
}
