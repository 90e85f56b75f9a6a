/*
 * Lists the bank cards saved for the account named by token, through a GET call whose endpoint is
 * fixed in setContext. The reply's Res list of Bank entities is meaningful only when the result
 * code is 0.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Bank;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AccountGetBanksTask extends NetTask<AccountGetBanksTask.AccountGetBanksRequest, AccountGetBanksTask.AccountGetBanksResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		// These are assigned after super.setContext, so if the base call sets mUrl or
		// mRequestMethod, these values replace them.
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.GetBanks";
		mRequestMethod = "GET";
	}

	public static class AccountGetBanksRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填，用户Token
		public String appname = GlobalSettings.APP_NAME;
	    /**
	     * Unlike appname, token has no default, so the caller must set it before the task runs.
	     */
	    public String token;
	}
	
	public static class AccountGetBanksResponse extends OResponse{
		//ArrayList<Bank> Res : ResultCode = 0 时生效。
		
	    public ArrayList<Bank> Res;
	}
}
