/*
 * Fetches a background picture data file by GET. setContext sets the URL and method after the base
 * call, and the request has no fields. The response is a list of BackgroundPicItem, each pairing a
 * Key string with a list of SymptomNameExtend entities.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.SymptomNameExtend;

import java.util.ArrayList;

public class UserBackgroundPicTask extends NetTask<UserBackgroundPicTask.UserBackgroundPicRequest, UserBackgroundPicTask.UserBackgroundPicResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/configservice_test/mf/data/UserBackgroundPic.txt";
        mRequestMethod = "GET";
    }
    public static class UserBackgroundPicRequest extends ORequest
    {
        
    }
    public static class UserBackgroundPicResponse extends ArrayList<BackgroundPicItem> implements INoProguard
    {
        
    }
    public static class BackgroundPicItem implements INoProguard
    {
        public String Key;
        /**
         * A list, so one key can map to several SymptomNameExtend entries.
         */
        public ArrayList<SymptomNameExtend> Value;
    }
}
