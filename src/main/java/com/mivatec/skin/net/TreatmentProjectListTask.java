/*
 * Pages the treatment projects of a category with POST from the project server. The response is a
 * list whose elements are typed as DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem.
 * TreatmentProjectItem extends that type with extra project fields.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class TreatmentProjectListTask extends NetTask<TreatmentProjectListTask.TreatmentProjectListRequest, TreatmentProjectListTask.TreatmentProjectListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.projectserver.example/Client/TreatmentProject/projectList";
        mRequestMethod = "POST";
    }
    public static class TreatmentProjectListRequest extends ORequest
    {
        public String category;
        /**
         * A primitive int, so it is sent as 0 when not set.
         */
        public int page;
    }
    /**
     * The element type is the base item from DoctorTreatmentProjectListTask, not
     * TreatmentProjectItem. Code reading this list sees only the base fields unless it casts.
     */
    public static class TreatmentProjectListResponse extends ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> implements INoProguard
    {
        
    }
    /**
     * Adds descriptions, category, creator, creation time and down payment to the doctor-task item
     * type.
     */
    public static class TreatmentProjectItem extends DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem
    {
        public String basic_description;
        public String other_description;
        public String category;
        public String cuser;
        public JsonDate ctime;
        public int down_payment;
    }
}
