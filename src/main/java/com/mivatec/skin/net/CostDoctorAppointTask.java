/*
 * Downloads the expert consultation fee configuration over GET. The response is itself a list, and
 * each item holds a Professional value, a default flag and a list of fee options.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

/**
 * 专家咨询费用配置文件
 */
public class CostDoctorAppointTask
		extends NetTask<CostDoctorAppointTask.CostDoctorAppointRequest, CostDoctorAppointTask.CostDoctorAppointResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/configservice_test/mf/data/Cost_Doctor_Appoint.txt";
		mRequestMethod = "GET";
	}

	/**
	 * Carries no fields; the request only triggers the fetch.
	 */
	public static class CostDoctorAppointRequest extends ORequest {
	}

	/**
	 * Extends ArrayList, so the whole response body maps straight onto a list of items instead of
	 * a wrapper object.
	 */
	public static class CostDoctorAppointResponse extends ArrayList<CostDoctorAppointItem> implements INoProguard {
	}

	public static class CostDoctorAppointItem implements INoProguard {
		public String Professional;	
		public int IsDefault;
		public ArrayList<DoctorAppointItem> CostList;
	}
	
	public static class DoctorAppointItem implements INoProguard {
		public String Title;
		public String Desc;
		public Double Cost;
	}

}
