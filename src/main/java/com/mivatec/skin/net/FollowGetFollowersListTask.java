/*
 * Pages through the followers of one account with a GET to Follow.GetFollowersList. The request
 * names the followed account by following_id and pages with startuid and pagesize. The reply holds
 * a Count and a list of Follow entries under Res. This FollowList is a separate class from
 * FollowGetListTask.FollowList, even though both declare the same fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Follow;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

//请求粉丝的Task
public class FollowGetFollowersListTask extends NetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Follow.GetFollowersList";
        mRequestMethod = "GET";
    }

    public static class FollowGetFollowersListRequest extends ORequest {
        public String appname = GlobalSettings.APP_NAME;
        public long following_id;
        /**
         * startuid is a boxed Long and can be left null, while pagesize and type are primitives
         * that default to 0.
         */
        public Long startuid;
        public int pagesize;
        public int type;
    }

    public static class FollowList implements INoProguard{
        public int Count;
        public ArrayList<Follow> Follows;
    }

    public static class FollowGetFollowersListResponse extends OResponse {
        public FollowList Res;
    }
}
