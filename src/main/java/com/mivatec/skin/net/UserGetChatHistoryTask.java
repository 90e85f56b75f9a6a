/*
 * Fetches message history through Message.GetHistory by GET for a token and a uid. The response's
 * Res is a list of raw JSONObject entries, not mapped to entity types.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserGetChatHistoryTask extends NetTask<UserGetChatHistoryTask.UserGetChatDataReqeust, UserGetChatHistoryTask.UserGetChatDataResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Message.GetHistory";
        mRequestMethod = "GET";
    }
    public static class UserGetChatDataReqeust extends ORequest
    {
        public String token;
        /**
         * A String here, while other tasks in this package pass user ids as long values.
         */
        public String uid;
    }
    public static class UserGetChatDataResponse extends OResponse
    {
        public ArrayList<JSONObject> Res;
    }
}
