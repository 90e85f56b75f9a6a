/*
 * Fetches specific Temple answers by id via Temple.Answer.Get using GET. The request lists the ids
 * in taids. The response's Res is a list of TempleAnswer pairs, each joining an id Key to its
 * Answer Value.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class TempleAnswerGetTask extends NetTask<TempleAnswerGetTask.TempleAnswerGetRequest, TempleAnswerGetTask.TempleAnswerGetResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Temple.Answer.Get";
        mRequestMethod = "GET";
    }
    public static class TempleAnswerGetRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public ArrayList<Long> taids;
    }
    public static class TempleAnswerGetResponse extends OResponse
    {
        public ArrayList<TempleAnswer> Res;
    }
    public static class TempleAnswer implements INoProguard
    {
        /**
         * A boxed Long, matching the Long ids sent in taids.
         */
        public Long Key;
        public Answer Value;
    }
}
