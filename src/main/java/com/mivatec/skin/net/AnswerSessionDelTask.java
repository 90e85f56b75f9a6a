package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerSessionDelTask extends NetTask<AnswerSessionDelTask.AnswerSessionDelRequest, AnswerSessionDelTask.AnswerSessionDelResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Session.Del";
		mRequestMethod = "GET";
	}
	
	public static class AnswerSessionDelRequest extends ORequest {
		//qids:  [long] Qid 问题编号，NULL为所有
		//method: string 1006 / 1007 / NULL    必填，查看:1006,报错:1007,取消:NULL
		public ArrayList<Long> qids;
		public String appname = GlobalSettings.APP_NAME;
		public String token ;
		public String method;//必填，查看:1006,报错:1007,取消:NULL
	}
	
	public static class AnswerSessionDelResponse extends OResponse{
		//SUCCESS返回qids
	}
}

//必须uid 返回 Message 三个状态
//查看标识 1006
//报错 1007
//取消 NULL或 任何不为0
