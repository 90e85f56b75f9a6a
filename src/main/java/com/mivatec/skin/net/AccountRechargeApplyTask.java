package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Order;
import com.mivatec.skin.util.GlobalSettings;

public class AccountRechargeApplyTask extends
		NetTask<AccountRechargeApplyTask.AccountRechargeApplyRequest, AccountRechargeApplyTask.AccountRechargeApplyResponse> {

	@Override
	public void setContext(Context context) {

		super.setContext(context);

		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.RechargeApply";
		mRequestMethod = "GET";
	}
	
	public static class AccountRechargeApplyRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填，用户Token
		//cost : float 必填，申请金额
		//Pay_Platform : string 必填
		//spbill_create_ip：String
		//详细字符说明
		//微信: mf_weixin，
		
		public String Pay_Platform = "mf_weixin";
		public String spbill_create_ip;
	    public double cost;
	    public String appname = GlobalSettings.APP_NAME;
	    public String token;
	}
	
	public static class AccountRechargeApplyResponse extends OResponse{
        //AccountRechargeApplyRes Res:  ResultCode = 0 时生效。
	    public AccountRechargeApplyRes Res;
	}
	
	public static class AccountRechargeApplyRes{
	    //Order : 订单, WeiXinXMLRes : 微信返回XML转Json
	    public Order Order;
	    public WeiXinGenprepay WeiXinXMLRes;
	}
	
	public static class WeiXinGenprepay implements INoProguard{
		//返回参数    	
		//appid
		//partnerId
		//prepayId
		//nonceStr
		//timeStamp
		//packageValue
		//sign
		//return_code;
		public String appid;
		public String partnerId;
		public String prepayId;
		public String nonceStr;
		public String timeStamp;
		public String packageValue;
		public String sign;
		public String return_code;
	}
	
}

//返回信息 -1016. 支付金额最低0.1元 -1011. 其他方式支付失败。-1017. Pay_Platform不受支持
