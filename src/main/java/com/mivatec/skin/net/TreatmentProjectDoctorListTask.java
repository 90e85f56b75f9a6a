/*
 * Lists the doctors of a hospital with POST from the project server. The response extends
 * OResponse and also declares Head, ResultCode and ResultMessage. Its Res holds UserWrapper
 * entries and a Count.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

public class TreatmentProjectDoctorListTask extends NetTask<TreatmentProjectDoctorListTask.TreatmentProjectDoctorListRequest, TreatmentProjectDoctorListTask.TreatmentProjectDoctorListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.projectserver.example/Client/TreatmentProject/projectDoctorList";
        mRequestMethod = "POST";
    }
    public static class TreatmentProjectDoctorListRequest extends ORequest
    {
        public String hospital;
    }
    public static class TreatmentProjectDoctorListResponse extends OResponse
    {
        public int Head;
        public int ResultCode;
        public String ResultMessage;
        /**
         * The field and the nested class are both named Res. In this declaration, the first Res is
         * the nested type below.
         */
        public Res Res;
    }
    public static class Res implements INoProguard
    {
        public ArrayList<UserWrapper> Users;
        /**
         * Stored separately from the Users list; no code here ties it to Users.size().
         */
        public int Count;
    }
}
