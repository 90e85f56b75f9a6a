/*
 * Creates a doctor reservation through a POST to the reserveCreate path on the second service
 * host. It sends the patient's details, the chosen treatment project, a time and a validation
 * code, and reads a plain String back in Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class DoctorReserveCreateTask
        extends
        NetTask<DoctorReserveCreateTask.DoctorReserveCreateRequest, DoctorReserveCreateTask.DoctorReserveCreateResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/DoctorReserve/reserveCreate";
        mRequestMethod = "POST";
    }

    public static class DoctorReserveCreateRequest extends ORequest
    {
        /**
         * is_ios defaults to 0, so a caller that needs another value must set it before sending.
         */
        public int is_ios = 0;
        public String userid;
        public String client_id;

        public int age;
        public String username;
        public String sex;
        public String treatmentprojectid;
        public String mobile;
        /**
         * time is a plain String, so its format is up to the caller, unlike the JsonDate fields
         * with fixed patterns in the set tasks.
         */
        public String time;
        public String validatecode;
    }

    public static class DoctorReserveCreateResponse extends OResponse
    {
        public String Res;
    }
}
