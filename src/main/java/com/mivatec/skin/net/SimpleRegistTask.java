/*
 * Fetches a fixed data file by GET. setContext sets the URL and method after the base call, the
 * request has no fields, and the response keeps the data as a single JSONObject in Android.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import org.json.JSONObject;

public class SimpleRegistTask extends NetTask<SimpleRegistTask.SimpleRegistRequest, SimpleRegistTask.SimpleRegistRespone>
{

    @Override
    public void setContext(Context context)
    {
        super.setContext(context);
        // Assigned after the base setContext call, so these values are the ones in place once
        // setContext returns.
        mUrl = "http://www.appserver.example/configservice_test/mf/data/SimpleRegist.txt";
        mRequestMethod = "GET";
    }
    public static class SimpleRegistRequest extends ORequest
    {
        
    }
    public static class SimpleRegistRespone implements INoProguard
    {
        public JSONObject Android;
    }
}
