/*
 * Deletes Temple answers through Temple.Answer.Del by GET. It identifies them by a list of ids,
 * sent with the app name and a token. The response's int Res starts at 0.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class TempleAnswerDelTask extends NetTask<TempleAnswerDelTask.TempleAnswerDelRequest, TempleAnswerDelTask.TempleAnswerDelResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Temple.Answer.Del";
        mRequestMethod = "GET";
    }
    public static class TempleAnswerDelRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public String token;
        /**
         * Holds one or more answer ids as Long values, so one call can name several answers.
         */
        public ArrayList<Long> taids;
    }
    public static class TempleAnswerDelResponse extends OResponse
    {
        public int Res = 0;
    }
}
