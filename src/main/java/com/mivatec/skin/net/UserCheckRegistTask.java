/*
 * Checks a mobile number through User.CheckRegist by GET, sending it with the app name. The
 * response carries an int Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class UserCheckRegistTask extends NetTask<UserCheckRegistTask.UserCheckRegistRequest, UserCheckRegistTask.UserCheckRegistResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=User.CheckRegist";
        mRequestMethod = "GET";
    }
    public static class UserCheckRegistRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public String mobile;
    }
    public static class UserCheckRegistResponse extends OResponse
    {
        /**
         * Starts at 0, so an unfilled result reads as 0.
         */
        public int Res = 0;
    }
}
