/*
 * Sends a follow change to the Follow.Set action by GET: a token, a method value and the uids and
 * qids lists. The ids returned are read as a Long list from Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

//设置关注的Task
public class FollowSetTask extends NetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Follow.Set";
        mRequestMethod = "GET";
    }

    public static class FollowSetRequest extends ORequest {
        public String appname = GlobalSettings.APP_NAME;
        /**
         * method defaults to "add", so a caller wanting another operation must overwrite it before
         * the task runs.
         */
        public String method = "add";
        public String token;
        public ArrayList<Long> uids;
        public ArrayList<Long> qids;
    }

    public static class FollowSetResponse extends OResponse {
        public ArrayList<Long> Res;
    }
}
