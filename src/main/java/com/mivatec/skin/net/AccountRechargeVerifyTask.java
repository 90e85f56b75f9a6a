/*
 * Sends a finished payment's details to the server for checking, via a GET call with appname,
 * orderid and a payment-info string. The endpoint is fixed in setContext, and success is judged
 * only by the result code.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AccountRechargeVerifyTask extends NetTask<AccountRechargeVerifyTask.AccountRechargeVerifyRequest, AccountRechargeVerifyTask.AccountRechargeVerifyResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.RechargeVerify";
		mRequestMethod = "GET";
	}
	
	/**
	 * This request carries no token, only appname, orderid and aliorderid, so the order id and
	 * payment data alone identify the payment.
	 */
	public static class AccountRechargeVerifyRequest extends ORequest{
		//appname：String 必填，申请应用名称 例mf_android
		//orderid;//string 必填 ，订单ID
		//aliorderid;//String 必填 ，支付信息
		//{ 
		//"Pay_Orderid":"支付宝交易号",
		//"Pay_Platform":"支付宝:mf_ali",
		//"signature":" RSA(支付宝返回交易状态信息) "
		//}
		public String appname = GlobalSettings.APP_NAME;
	    public String orderid;
	    public String aliorderid;
	}
	
	/**
	 * Declares no fields, so the outcome reaches the caller only through what OResponse itself
	 * provides.
	 */
	public static class AccountRechargeVerifyResponse extends OResponse{
	    //ResultCode = 0 时生效。
	}
}

//返回信息 -1004, 提交支付宝失败。
