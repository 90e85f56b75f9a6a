/*
 * Changes a reservation's status by POST to the reserveStatus path, sending the reservation and
 * doctor ids, the new status and client details. The response subclass adds no fields, so only
 * what OResponse itself declares is read back.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class DoctorReserveStatusTask
        extends
        NetTask<DoctorReserveStatusTask.DoctorReserveStatusRequest, DoctorReserveStatusTask.DoctorReserveStatusResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/DoctorReserve/reserveStatus";
        mRequestMethod = "POST";
    }

    public static class DoctorReserveStatusRequest extends ORequest
    {
        /**
         * Unlike the create request, is_ios has no initializer, so it starts at 0 by Java default.
         */
        public int is_ios;
        public String reserveid;
        public String doctorid;
        public String status;
        public String client_id;
    }

    public static class DoctorReserveStatusResponse extends OResponse
    {

    }
}
