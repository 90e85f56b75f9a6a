package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AccountGetListTask extends NetTask<AccountGetListTask.AccountGetListRequest, AccountGetListTask.AccountGetListResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Account.GetList";
		mRequestMethod = "GET";
	}
	
	public static class AccountGetListRequest extends ORequest{
		//appname : string 必填，申请应用名称 例mf_android
		//token : string 必填，用户Token
		//pagesize : int
		//startid : string
		//type : int?
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public int pagesize;
	    public String startid;
	    public Integer type;
	}
	
	public static class AccountGetListResponse extends OResponse{
	    public AccountListRes Res;
	}
	
	public static class AccountListRes {
	    //收入明细列表
	    public ArrayList<InComeItem> Income;
	    //总数
	    public int Count;
	    public ArrayList<AccountListItem> AccountList;
	}
	
	public static class AccountListItem {
	    public String id;//startid It is top ID
		public long ARID;//财务id
		public long Uid;//收入所属用户
		public long AADID;//银行数据库ID
		public String Bank;//银行号
		public String Card;
		public String Name;
		public String Pay_Platform;//支付平台
		public String Pay_Orderid;//交易号
		public int Type;//类型0:提现 1:来自ONE提问 2:ONE问答 3:来自ONE的退款
		public double Cost;//金额:  +1.00 , -1.00
		public int Status;//交易状态 0: 完成, 1: 提交后台稍等审核, 2: 已提交后台等待审核, 3:支付中, 4:取消, 5:错误
		@JSONField(format = "yyyy-MM-dd HH:mm:ss")
		public JsonDate CreateTime;//交易创建时间
		public String Desc;
		public long Qid;//问答id
	}
	
	public static class InComeItem {
	    public String id;//取startid ID数据 天为最小单位
	    public Long Uid;
	    public String Income_Date;//string "yyyy-mm-dd"
	    public int Income;//收入钱
	}
}
