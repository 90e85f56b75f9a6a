/*
 * Saves a Temple answer via Temple.Answer.Set using GET. The request carries the app name, a
 * token, a title, a malady, symptom strings and a treatment count. The response's Res returns an
 * Answer entity.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class TempleAnswerSetTask extends NetTask<TempleAnswerSetTask.TempleAnswerSetRequest, TempleAnswerSetTask.TempleAnswerSetResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Temple.Answer.Set";
        mRequestMethod = "GET";
    }
    public static class TempleAnswerSetRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public String token;
        public String Title;
        public String Malady;
        public ArrayList<String> Symptom;
        /**
         * A primitive int, so it is sent as 0 when not set.
         */
        public int TreatMentsCount;
    }
    public static class TempleAnswerSetResponse extends OResponse
    {
        public Answer Res;
    }
}
