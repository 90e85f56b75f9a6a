package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.AnswerSession;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerSessionGetTask extends NetTask<AnswerSessionGetTask.AnswerSessionGetRequest, AnswerSessionGetTask.AnswerSessionGetResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Session.Get";
		mRequestMethod = "GET";
	}
	
	public static class AnswerSessionGetRequest  extends ORequest {
		//qids:  [long] Qid 问题编号，NULL为所有
		//startid : string
		//pagesize : int
		public ArrayList<Long> qids;
		public String startid;
		public int pagesize;
		public String appname = GlobalSettings.APP_NAME;
		public String token ;
		public int Is_New = 0;//0 感谢诊疗 1 未解决 2感暖病患 3报错公司
	}
	
	public static class AnswerSessionGetResponse extends OResponse {
		//查阅信息返回 
		// startid : 为已读新信息ID，如无则以原qids最早的时间跳到原记录
		// endid : 当前记录群尾ID
		// topid : 以前最大的记录ID
		public AnswerSession Res;
	}
	
}

//status 返回 -1006 问题ID不存在
//status 返回 -1008
//status 返回 -1015 权限错误或已超当前状态 -1011 方法错误或方法未执行
