/*
 * Loads one treatment project's details by GET from the project server, keyed by a string id. The
 * response is a flat object rather than an OResponse. It holds descriptions, prices, hospital
 * data, Comment entities, doctor User entities and a JsonDate creation time.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Comment;
import com.mivatec.skin.net.entity.HospitalInfo;
import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class TreatmentProjectDetailTask extends NetTask<TreatmentProjectDetailTask.TreatmentProjectDetailRequest, TreatmentProjectDetailTask.TreatmentProjectDetailResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.projectserver.example/Client/TreatmentProject/projectInfo";
        mRequestMethod = "GET";
    }
    public static class TreatmentProjectDetailRequest extends ORequest
    {
        /**
         * Sent as a String, though the response reports the project id as an int.
         */
        public String id;
    }
    public static class TreatmentProjectDetailResponse implements INoProguard
    {
        public int id;
        public String url;
        public String name;
        public String hospital;
        /**
         * A structured HospitalInfo, held alongside the plain hospital string and the separate
         * address and officeTel strings.
         */
        public HospitalInfo hospital_Info;
        public String basic_description;
        public String other_description;
        /**
         * original_price, down_payment and discount_price are primitive ints, so any that are
         * missing read as 0.
         */
        public int original_price;
        public ArrayList<Comment> comments;
        public String keywords;
        public String hospital_address;
        public String hospital_officeTel;
        /**
         * A list of User entities, so a project can list several doctors.
         */
        public ArrayList<User> doctor_info;
        public int down_payment;
        public int discount_price;
        public String category;
        public String cuser;
        public JsonDate ctime;
    }
}
