/*
 * Fetches the answers for a set of question ids through a GET call whose endpoint is bound in
 * setContext. The reply's Res holds one Answer entity for each match.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerGetTask extends NetTask<AnswerGetTask.AnswerGetRequest, AnswerGetTask.AnswerGetResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Get";
		mRequestMethod = "GET";
	}
	
	/**
	 * No token is sent; the request holds only qids and appname.
	 */
	public static class AnswerGetRequest extends ORequest{
		//qids:  [long] Qid 问题编号，NULL为所有
		//appname: string 必填，应用名称
		public ArrayList<Long> qids;
		public String appname = GlobalSettings.APP_NAME;
	}
	
	public static class AnswerGetResponse extends OResponse{
        //返回问答回答信息
	    public ArrayList<Answer> Res;
	}
}
