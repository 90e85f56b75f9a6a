package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AccountCheckPayPwdTask extends NetTask<AccountCheckPayPwdTask.AccountCheckPayPwdRequest, AccountCheckPayPwdTask.AccountCheckPayPwdResponse> {

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.CheckPayPwd";
		mRequestMethod = "POST";
	}
	
	public static class AccountCheckPayPwdRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填
		//paypwd : string 必填，需要支付的密码
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public String paypwd;
	}
	
	public static class AccountCheckPayPwdResponse extends OResponse{
		//Res : string
		//ResultCode = 0 时生效。
		//NULL --- 密码错误
		//String -- 验证通过的密码
	    public String Res;
	}
}

//返回信息 -1014. 未设置支付密码
