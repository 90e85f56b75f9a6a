/*
 * Uploads a picture through SYS.UploadPic using POST. The request holds the app name, a token and
 * the picture as a File, and the response's Res is a single string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.io.File;

public class SysUploadPicTask extends NetTask<SysUploadPicTask.SysUploadPicRequest, SysUploadPicTask.SysUploadPicResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=SYS.UploadPic";
        // Uses POST, unlike the GET-based Sys tasks in this package; this request carries a File.
        mRequestMethod = "POST";
    }
    public static class SysUploadPicRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public File pic;
        public String token;
    }
    public static class SysUploadPicResponse extends OResponse
    {
        public String Res;
    }
}
