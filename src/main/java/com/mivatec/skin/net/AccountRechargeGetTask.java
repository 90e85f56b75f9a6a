/*
 * Fetches one recharge order by its merchant order id through a GET call. The server hands the
 * reply's Order back as stored, and the endpoint is bound in setContext.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Order;
import com.mivatec.skin.util.GlobalSettings;

public class AccountRechargeGetTask extends NetTask<AccountRechargeGetTask.AccountRechargeGetRequest, AccountRechargeGetTask.AccountRechargeGetResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.RechargeGet";
		mRequestMethod = "GET";
	}
	
	public static class AccountRechargeGetRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填，用户Token
		//orderid : long 必填，商家订单号
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    /**
	     * orderid is a long here, while the verify request carries its order id as a String.
	     */
	    public long orderid;
	}
	
	/**
	 * Res is the shared Order entity, the same type the recharge-apply reply returns.
	 */
	public static class AccountRechargeGetResponse extends OResponse{
	    public Order Res;//Res : ResultCode = 0 时生效。订单， 原样返回
	}
}
