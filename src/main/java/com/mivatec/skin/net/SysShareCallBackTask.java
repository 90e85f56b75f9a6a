/*
 * Reports a share callback through Sys.Share.CallBack by GET, sending the app name and a token.
 * The response carries an int Res result.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class SysShareCallBackTask extends NetTask<SysShareCallBackTask.SysShareCallBackRequest, SysShareCallBackTask.SysShareCallBackResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Sys.Share.CallBack";
        mRequestMethod = "GET";
    }
    public static class SysShareCallBackRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public String token;
    }
    public static class SysShareCallBackResponse extends OResponse
    {
        /**
         * Starts at 0, so a response whose Res is never filled in reads as 0.
         */
        public int Res = 0;
    }
}
