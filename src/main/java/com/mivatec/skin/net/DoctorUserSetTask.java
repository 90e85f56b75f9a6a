/*
 * Sends a token, a Mobile number and a visiting time to the Doctor.User.Set action by GET and
 * reads a User back from Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;

//设置用户的接口
public class DoctorUserSetTask extends NetTask<DoctorUserSetTask.DoctorUserSetRequest, DoctorUserSetTask.DoctorUserSetResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Doctor.User.Set";
        mRequestMethod = "GET";
    }

    public static class DoctorUserSetRequest extends ORequest {
        public String appname = GlobalSettings.APP_NAME;
        public String token;
        public String Mobile;
        /**
         * Uses the same pattern string as pathogenesistime in DoctorPathogenesisSetTask, so both
         * set calls use one date-time layout.
         */
        @JSONField(format="yyyy-MM-dd HH:mm:ss") public JsonDate visiting_time;
    }

    public static class DoctorUserSetResponse extends OResponse {
        public User Res;
    }
}
