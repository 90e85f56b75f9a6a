/*
 * Checks whether the account has a payment password yet, by a GET call whose endpoint and method
 * are set in setContext. The request sends appname and token, and the reply's Res flag carries the
 * answer.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AccountCheckInitPayPwdTask extends NetTask<AccountCheckInitPayPwdTask.AccountCheckInitPayPwdRequest, AccountCheckInitPayPwdTask.AccountCheckInitPayPwdResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.CheckInitPayPwd";
		mRequestMethod = "GET";
	}
	
	public static class AccountCheckInitPayPwdRequest extends ORequest{
		//appname : string, 必填，申请应用名称 例mf_android
		//token : string
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	}
	
	public static class AccountCheckInitPayPwdResponse extends OResponse{
		/**
		 * Res is a primitive boolean, so if the parser leaves it unset it keeps Java's default
		 * false, which reads the same as "not set".
		 */
		public boolean Res;//Res : ResultCode = 0 时生效。true: 已设置支付密码，false:还没设置支付密码
	}
}
