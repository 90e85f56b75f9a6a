/*
 * Pages through Temple answers by GET via Temple.Answer.GetList. The request holds the app name, a
 * token, a page size and a start id. The response's Res is a TempleAnswerList with the Answer
 * entities and a Count.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Answer;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class TempleAnswerGetListTask extends NetTask<TempleAnswerGetListTask.TempleAnswerGetListRequest, TempleAnswerGetListTask.TempleAnswerGetListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Temple.Answer.GetList";
        mRequestMethod = "GET";
    }
    public static class TempleAnswerGetListRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
        public String token;
        /**
         * A primitive int, so it is sent as 0 unless set.
         */
        public int pageSize;
        /**
         * A String, whereas the other Temple tasks here identify answers by Long ids.
         */
        public String startID;
    }
    public static class TempleAnswerGetListResponse extends OResponse
    {
        public TempleAnswerList Res;
    }
    public static class TempleAnswerList implements INoProguard
    {
        public ArrayList<Answer> List;
        public int Count;
    }
}
