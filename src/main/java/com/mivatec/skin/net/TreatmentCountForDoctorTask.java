/*
 * Requests a project count for one doctor by GET from the project server. The response does not
 * extend OResponse. It declares its own code and msg fields plus a raw JSONObject in data, and the
 * request holds only the doctor id.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import org.json.JSONObject;

public class TreatmentCountForDoctorTask extends NetTask<TreatmentCountForDoctorTask.TreatmentCountForDoctorRequest,
		TreatmentCountForDoctorTask.TreatmentCountForDoctorResponse> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.projectserver.example/Client/TreatmentProject/getProjectCount";
		mRequestMethod = "GET";
	}

    public static class TreatmentCountForDoctorRequest extends ORequest{
		/**
		 * A primitive long, so it defaults to 0 if never assigned.
		 */
		public long doctorid;
    }
	public static class TreatmentCountForDoctorResponse implements INoProguard{
		public JSONObject data;
		public int code;
		public String msg;
	}
}
