package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AccountDrawTask extends NetTask<AccountDrawTask.AccountDrawRequest, AccountDrawTask.AccountDrawResponse> {

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.Draw";
		mRequestMethod = "GET";
	}
	
	public static class AccountDrawRequest extends ORequest{
		//appname : string 必填 ，申请应用名称 例mf_android
		//token : string 必填 ，用户验证
		//cost : float 必填 ，要提现的费用
		//card : string 必填，提现银行卡
		//bank : string 必填 ，银行账户
		//name : string 必填 ，用户姓名
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public double cost;
	    public String card;
	    public String bank;
	    public String name;
	}
	
	public static class AccountDrawResponse extends OResponse{
		//Res : bool
		//ResultCode = 0 时生效。Res : True，提交成功，False，提交失败。
		//Msg : string
		//提示信息。
		public boolean Res;
	}
}

//返回信息 -1005. 余额不足。-1006.提现已提交，由后台处理请等待。-1002. 请输入正确金额
