/*
 * Reads the account's wallet balance with a GET call that sends appname and token. The endpoint is
 * bound when setContext runs, and the balance comes back as the double Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AccountGetTask extends NetTask<AccountGetTask.AccountGetRequest, AccountGetTask.AccountGetResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.Get";
		mRequestMethod = "GET";
	}
	
	public static class AccountGetRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填，用户Token
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	}
	
	/**
	 * Res is a primitive double, so a reply that omits it leaves the balance at 0.0 rather than
	 * null.
	 */
	public static class AccountGetResponse extends OResponse{
		//double Res ResultCode = 0 时生效。Res:钱包余额
	    public double Res;
	}
}
