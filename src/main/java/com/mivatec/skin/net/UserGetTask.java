/*
 * Fetches users by id through User.Get with GET, sending the app name and a list of uids. The
 * response's Res is a list of User entities.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class UserGetTask extends NetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=User.Get";
        mRequestMethod = "GET";
    }
    public static class UserGetRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        /**
         * Takes several Long ids, so one request can cover many users.
         */
        public ArrayList<Long> uids;
    }
    public static class UserGetResponse extends OResponse
    {
        public ArrayList<User> Res;
    }
    
}
