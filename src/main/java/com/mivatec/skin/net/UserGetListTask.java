/*
 * Pages through users by GET via User.GetList with optional filters. The request starts with
 * Default at DEFAULT_RECOMMEND_NO and User_Typ at 1, and it also carries the app name, a token, a
 * start id and a page size. The response's Res is a UserList with a Count and UserWrapper entries.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class UserGetListTask extends NetTask<UserGetListTask.UserGetListRequest, UserGetListTask.UserGetListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=User.GetList";
        mRequestMethod = "GET";
    }
    public static class UserGetListRequest extends ORequest
    {
        /**
         * The two values defined for Default: 0 for DEFAULT_RECOMMEND_NO, which is the starting
         * value, and 1 for DEFAULT_RECOMMEND_YES.
         */
        public static final int DEFAULT_RECOMMEND_NO = 0;
        public static final int DEFAULT_RECOMMEND_YES = 1;
        public int Default = DEFAULT_RECOMMEND_NO;
        public int User_Typ = 1;
        public String appname = GlobalSettings.APP_NAME;
        public String token;
        /**
         * A boxed Long, so it can be left null, unlike pageSize, which is 0 when unset.
         */
        public Long StartID;
        public int pageSize;
        // 筛选条件
        public String KeyWord;
        /**
         * Boxed Integer elements, and the list itself may be left null like the other filters.
         */
        public ArrayList<Integer> statuses;
        
        public ArrayList<String> Symptoms;
        
        public String Hospital;
        public String Skilled;
        
        public String Province;
        public String City;
        public String County;
        
        /**
         * Boxed Integers, so each can stay null. A primitive int would always carry a value, 0
         * included.
         */
        public Integer Sex;
        public Integer Is_Cert;
    }
    public static class UserGetListResponse extends OResponse
    {
        public UserList Res;
    }
    public static class UserList implements INoProguard
    {
        public int Count;
        public ArrayList<UserWrapper> Users;
    }

}
