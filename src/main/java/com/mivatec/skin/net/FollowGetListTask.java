/*
 * Pages through a follow list with a GET to Follow.GetList. It sends a token, uid, type,
 * targetType and a paging cursor, and reads a Count plus Follow entries from Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Follow;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

//关注列表的Task
public class FollowGetListTask extends NetTask<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Follow.GetList";
        mRequestMethod = "GET";
    }

    public static class FollowGetListRequest extends ORequest {
        /**
         * targetType starts at -1 and type at 1, so a request built without setting them still
         * carries these values rather than 0.
         */
        public int targetType = -1;
        public String appname = GlobalSettings.APP_NAME;
        public String token;
        public int type = 1;
        public int pagesize;
        /**
         * startID is boxed and can stay null, while uid is a primitive long that is 0 until set.
         */
        public Long startID;
        public long uid;
    }

    public static class FollowList implements INoProguard{
        public int Count;
        public ArrayList<Follow> Follows;
    }

    public static class FollowGetListResponse extends OResponse {
        public FollowList Res;
    }
}
