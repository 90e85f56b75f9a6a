/*
 * Lists a user's reservations by POST to the reserveList path, with an optional status. As in the
 * detail task, the response is itself an ArrayList, here of DoctorReserveItem. Its fields match
 * the first seven of DoctorReserveDetail, without the times, the afternoon flag or the doctor id.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class DoctorReserveListTask
        extends NetTask<DoctorReserveListTask.DoctorReserveListRequest, DoctorReserveListTask.DoctorReserveListResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/DoctorReserve/reserveList";
        mRequestMethod = "POST";
    }

    public static class DoctorReserveListRequest extends ORequest
    {
        /**
         * userid is a boxed Long here, while the create request declares userid as a String; the
         * two requests share no type.
         */
        public Long userid;
        public String status;
    }

    public static class DoctorReserveListResponse extends ArrayList<DoctorReserveItem> implements INoProguard
    {

    }

    public static class DoctorReserveItem implements INoProguard
    {
        public String hospital;
        public String name;
        public String url;

        public int id;
        public int discount_price;

        public String status;
        public String reserve_no;
    }
}
