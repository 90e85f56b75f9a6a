/*
 * Sends a token with the uids and qids id lists to the Follow.Check action by GET and reads a list
 * of Long ids back from Res. The request has the same fields and defaults as FollowSetTask's.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

//检测是否关注Task
public class FollowCheckTask extends NetTask<FollowCheckTask.FollowCheckRequest, FollowCheckTask.FollowCheckResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Follow.Check";
        mRequestMethod = "GET";
    }

    public static class FollowCheckRequest extends ORequest {
        public String appname = GlobalSettings.APP_NAME;
        /**
         * method defaults to "add", as in FollowSetTask; a caller needing another value changes it
         * before the task runs.
         */
        public String method = "add";
        public String token;
        public ArrayList<Long> uids;
        public ArrayList<Long> qids;
    }

    public static class FollowCheckResponse extends OResponse {
        public ArrayList<Long> Res;
    }
}
