/*
 * Fetches doctors by a list of ids with a GET to the doctorData path and reads them back as a User
 * list in Res. Unlike DoctorUserGetListTask, it returns User rather than UserWrapper objects and
 * has no paging fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

//请求医生列表的Task
public class KepuGetDoctorListTask extends NetTask<KepuGetDoctorListTask.KepuGetDoctorListRequest, KepuGetDoctorListTask.KepuGetDoctorListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://client.service-two.example/Client/TreatmentProject/doctorData";
        mRequestMethod = "GET";
    }

    public static class KepuGetDoctorListRequest extends ORequest {
        /**
         * The field is named doctorid but holds a list, so several ids go out in one request.
         */
        public ArrayList<Long> doctorid;
    }

    public static class KepuGetDoctorListResponse extends OResponse
    {
        public ArrayList<User> Res;
    }
}
