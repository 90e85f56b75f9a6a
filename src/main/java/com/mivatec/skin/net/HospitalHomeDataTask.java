/*
 * Loads one hospital's home data by POST to the hospitalHomeData path, naming the hospital as a
 * String. The response type implements INoProguard directly instead of extending OResponse. So
 * Address, FullName, Level, Name and Tel sit at the top level beside the treatmentproject and
 * doctor_info lists.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

public class HospitalHomeDataTask
        extends
        NetTask<HospitalHomeDataTask.HospitalHomeDataRequest, HospitalHomeDataTask.HospitalHomeDataResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/TreatmentProject/hospitalHomeData";
        mRequestMethod = "POST";
    }

    public static class HospitalHomeDataRequest extends ORequest
    {
        public String hospital;
    }

    public static class HospitalHomeDataResponse implements INoProguard
    {
        public String Address;
        public String FullName;
        public String Level;
        public String Name;
        public String Tel;

        public ArrayList<TreatmentItem> treatmentproject;
        public ArrayList<UserWrapper> doctor_info;
    }

    /**
     * TreatmentItem has the same hospital, name, url, id and discount_price fields as the
     * reservation item classes, plus original_price; it is its own class and shares no type with
     * them.
     */
    public static class TreatmentItem implements INoProguard
    {
        public String hospital;
        public String name;
        public String url;

        public int id;
        public int discount_price;
        public int original_price;
    }
}
