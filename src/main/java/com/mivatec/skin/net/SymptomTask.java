/*
 * Requests a symptom data file by GET. setContext sets the URL and method after the base call, and
 * the request sends the app name. The response is directly a list of SymptomItem, each with a name
 * and a description.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class SymptomTask extends NetTask<SymptomTask.SymptomRequest, SymptomTask.SymptomResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/configservice_test/mf/data/Symptom.txt";
        mRequestMethod = "GET";
    }
    public static class SymptomRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
    }
    /**
     * Extends ArrayList rather than OResponse, so the response is the list itself, with no
     * wrapping fields around it.
     */
    public static class SymptomResponse extends ArrayList<SymptomItem> implements INoProguard
    {
        
    }
    public static class SymptomItem implements INoProguard
    {
        public String Name;
        public String desc;
    }
}
