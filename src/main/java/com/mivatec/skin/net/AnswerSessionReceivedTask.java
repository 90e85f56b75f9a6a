package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerSessionReceivedTask extends NetTask<AnswerSessionReceivedTask.AnswerSessionReceivedRequest, AnswerSessionReceivedTask.AnswerSessionReceivedResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Session.Received";
		mRequestMethod = "GET";
	}
	
	public static class AnswerSessionReceivedRequest extends ORequest{
		//ids:[long] 必填，数组，反馈ID, qid : long 必填，qid
		public ArrayList<Long> ids;
		public String appname = GlobalSettings.APP_NAME;
	    public String token;
	    public long qid;
	}
	
	public static class AnswerSessionReceivedResponse extends OResponse{
	    public int Res;//需删除的ids MessageID Count 的和 - Message.ID.Count
	}
}

/**1.该接口只提供给问题拥有人使用 
2.Message表单中,ToID 为问题拥有人 ID需要一致才能获取到的记录 where ToID = 发起人 uid limit ids
3批量删除 */
