/*
 * Sends a keyword search for treatment projects by POST and reads the reply as a plain list of
 * project items. The request carries only keywords. TreatmentProjectItem adds category, time,
 * description, creator and down-payment fields on top of the doctor project item type.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import java.io.Serializable;
import java.util.ArrayList;

public class KepuGetZhiliaoListTask extends NetTask<KepuGetZhiliaoListTask.KepuGetZhiliaoListRequest, KepuGetZhiliaoListTask.KepuGetZhiliaoListResponse>{

	/**
	 * Runs the parent's setup first, then fixes this task's endpoint URL and the POST method.
	 */
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.clinicdesk.example/Client/TreatmentProject/searchTreatmentProject";
		mRequestMethod = "POST";
	}
	
	public static class KepuGetZhiliaoListRequest extends ORequest {
		public String keywords;
	}
	
	public static class TreatmentProjectItem extends DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem implements Serializable{
		public String category;
		public JsonDate ctime;
		public String basic_description;
		public String other_description;
		public String cuser;
		public int down_payment;
	}
	
	/**
	 * Extends ArrayList instead of OResponse, so it has no ResultCode or ResultMessage to check.
	 */
	public static class KepuGetZhiliaoListResponse extends ArrayList<DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem> implements INoProguard, Serializable{}

}
