/*
 * Pulls the messages not yet received for the user named by token, via a GET call to the message
 * API bound in setContext.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import org.json.JSONArray;

public class CheckSessionSurplusTask extends NetTask<CheckSessionSurplusTask.CheckSessionSurplusRequest, CheckSessionSurplusTask.CheckSessionSurplusResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Message.GetNoReceivedList";
		mRequestMethod = "GET";
	}
	
	/**
	 * token is the only field; this request sends no appname, unlike the account and answer
	 * requests.
	 */
	public static class CheckSessionSurplusRequest extends ORequest{
		//token : string 必填，用户授权码
	    public String token;
	}
	
	/**
	 * Res stays a raw JSONArray, so callers must read each entry's keys by name.
	 */
	public static class CheckSessionSurplusResponse extends OResponse{
		//Dictinary<string, object>[]
		public JSONArray Res;
	}
}
