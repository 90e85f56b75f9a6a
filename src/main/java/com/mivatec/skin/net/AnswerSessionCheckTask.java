/*
 * Asks for unread-message counts on a set of questions, via a GET call with qids, appname and
 * token. The endpoint is fixed in setContext, and the reply is a list of SessionUnRead entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.SessionUnRead;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class AnswerSessionCheckTask extends NetTask<AnswerSessionCheckTask.AnswerSessionCheckRequest, AnswerSessionCheckTask.AnswerSessionCheckResponse>{

	@Override
	public void setContext(Context context) {
    	
    	super.setContext(context);
    	
		mUrl = "http://www.skinapi.example/mf_test/handler.aspx?api=Answer.Session.Check";
		mRequestMethod = "GET";
	}

	public static class AnswerSessionCheckRequest extends ORequest{
		//qids：必填 ,问题ID集
		public ArrayList<Long> qids;
		public String appname = GlobalSettings.APP_NAME;
	    /**
	     * token has no default, so the caller must set it together with the required qids before
	     * running the task.
	     */
	    public String token;
	}
	
	public static class AnswerSessionCheckResponse extends OResponse{
		//ArrayList<SessionUnRead>
		//未读信息总数,如为qids 则数据根据QUESTION ID返回数据
        
	    public ArrayList<SessionUnRead> Res;
	}
}
