/*
 * Fetches one reservation's details by POST to the reserveInfo path, keyed by a numeric reserveid.
 * The response type is itself an ArrayList of DoctorReserveDetail rather than an OResponse with a
 * Res field, so the reply is handled as a list.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class DoctorReserveDetailTask
        extends
        NetTask<DoctorReserveDetailTask.DoctorReserveDetailRequest, DoctorReserveDetailTask.DoctorReserveDetailResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/DoctorReserve/reserveInfo";
        mRequestMethod = "POST";
    }

    public static class DoctorReserveDetailRequest extends ORequest
    {
        public int reserveid;
    }

    /**
     * The body is empty because the class only gives the list type a name that NetTask can take as
     * its response parameter.
     */
    public static class DoctorReserveDetailResponse extends ArrayList<DoctorReserveDetail> implements INoProguard
    {

    }

    public static class DoctorReserveDetail implements INoProguard
    {
        public String hospital;
        public String name;
        public String url;

        public int id;
        public int discount_price;

        public String status;
        public String reserve_no;

        /**
         * booktime and ctime are JsonDate fields with no format annotation, unlike the time fields
         * in the pathogenesis and user set tasks.
         */
        public JsonDate booktime;
        public JsonDate ctime;

        public String is_afternoon;

        public int doctor_id;
    }
}
