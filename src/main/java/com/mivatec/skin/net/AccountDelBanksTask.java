package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Bank;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AccountDelBanksTask extends NetTask<AccountDelBanksTask.AccountDelBanksRequest, AccountDelBanksTask.AccountDelBanksResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.DelBanks";
		mRequestMethod = "GET";
	}
	
	public static class AccountDelBanksRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填，用户验证
		//abids : [long] 必填，数组，批量删除
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public ArrayList<Long> abids;
	}
	
	public static class AccountDelBanksResponse extends OResponse{
        //ArrayList<Bank> Res : Bank.Ret == 0， true 删除成功，false 删除失败。Bank.Ret != 0，错误码
	    public ArrayList<Bank> Res;
	}
}

//返回信息 abid 必须是账户所有，否则不生效
