/*
 * Sets whether an information item is followed, by POST to Information.Follow.Set, sending a
 * token, a Method value and the item's iid. The response adds no fields to OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

//设置资讯关注的Task
public class InformationFollowSetTask extends NetTask<InformationFollowSetTask.InformationFollowSetRequest, InformationFollowSetTask.InformationFollowSetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Information.Follow.Set";
        mRequestMethod = "POST";
    }

    public static class InformationFollowSetRequest extends ORequest {
        public String token;
        /**
         * Method has no default, unlike the method field in FollowSetTask, so it is null until a
         * caller assigns it.
         */
        public String Method;
        public long iid;
    }

    public static class InformationFollowSetResponse extends OResponse {
    }
}
