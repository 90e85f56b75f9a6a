/*
 * Deletes treatment records by ID in one GET call; the result counts how many were removed, and 0
 * means none.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

/**
 * 删除诊疗情况
 */
public class DoctorPathogenesisDelTask
		extends NetTask<DoctorPathogenesisDelTask.DoctorPathogenesisDelRequest, DoctorPathogenesisDelTask.DoctorPathogenesisDelResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.backend.example/mf_test/handler.aspx?api=Doctor.Pathogenesis.Del";
		mRequestMethod = "GET";
	}

	public static class DoctorPathogenesisDelRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME; //调用客户端名
		public ArrayList<Long> ids;//功能关联的ID
	}

	public static class DoctorPathogenesisDelResponse extends OResponse {
		/**
		 * Compare with ids.size(): 3 IDs and a Res of 2 mean one record was not deleted.
		 */
		public int Res;//整型结果（0删除失败，其它值为删除成功条数）
	}
}
