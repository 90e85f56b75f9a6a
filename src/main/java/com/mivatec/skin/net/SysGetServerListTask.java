/*
 * Queries the Sys.GetServerList API by GET for a uid and the app name. The response wraps a
 * SysServerList in Res, which holds a socket session string and a picture server string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class SysGetServerListTask extends NetTask<SysGetServerListTask.SysGetServerListTaskRequest, SysGetServerListTask.SysGetServerListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Sys.GetServerList";
        mRequestMethod = "GET";
    }
    public static class SysGetServerListTaskRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        /**
         * A primitive long, so a uid that is never set is sent as 0 rather than left out.
         */
        public long uid;
    }
    public static class SysGetServerListResponse extends OResponse
    {
        public SysServerList Res;
    }
    public static class SysServerList implements INoProguard
    {
        public String SocketSession;
        public String PicServer;
    }
}
