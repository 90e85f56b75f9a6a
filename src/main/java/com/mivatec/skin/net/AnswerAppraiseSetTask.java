/*
 * Posts an appraisal of an answered question, with a level and content, through a GET call fixed
 * in setContext. The reply's Res gives the remaining coin balance and ResultCode gives the status.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class AnswerAppraiseSetTask extends NetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Appraise.Set";
		mRequestMethod = "GET";
	}
	
	/**
	 * Unlike the other request types, this one extends no base class, and it spells its token
	 * field Token with a capital T.
	 */
	public static class AnswerAppraiseSetRequest {
		//PayPwd:String
		//qid:long 必填
		//content:String 必填
		//level:int 必填
		public String appname = GlobalSettings.APP_NAME;
	    public long qid;
	    public String content;
	    public int level;
	    public String PayPwd;
	    public String Token;
	}
	
	/**
	 * With no base class here, ResultCode is declared next to Res; a non-zero Res marks success.
	 */
	public static class AnswerAppraiseSetResponse{
	    public long Res;//Res：返回金币余额，非0为成功。（status : 1020 会员余额不足）
	
		public int ResultCode;// : 状态码 0成功（1011没有实施出入操作，1012 评论对象有误,1013论内容、评论等级为必填,1014等级评论范围1到5,8000供报:错误）
	}
}
