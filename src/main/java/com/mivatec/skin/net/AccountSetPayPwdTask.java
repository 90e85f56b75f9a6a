package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AccountSetPayPwdTask extends NetTask<AccountSetPayPwdTask.AccountSetPayPwdRequest, AccountSetPayPwdTask.AccountSetPayPwdResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.SetPayPwd";
		mRequestMethod = "GET";
	}
	
	public static class AccountSetPayPwdRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填
		//ConfirmCode : string 必填， 确认码
		//PayPwd : string 必填 ，支付密码
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public String ConfirmCode;
	    public String PayPwd;
	}
	
	public static class AccountSetPayPwdResponse extends OResponse{
	    public String Res;//ResultCode = 0 时生效。NULL : 成功，MSG: SUCCESS, 例：错误密码: 密码个数有误
	}
}
