/*
 * Deletes relationships by a list of RSUids via GET, and reads an int Res from the reply.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class RelationshipDelTask extends
		NetTask<RelationshipDelTask.RelationshipDelRequest, RelationshipDelTask.RelationshipDelResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.dermservice.example/mf_test/handler.aspx?api=RelationShip.Del";
		mRequestMethod = "GET";
	}

	/**
	 * rsuids starts null. All listed RSUids are sent in one call.
	 */
	public static class RelationshipDelRequest extends ORequest {
		/**
		 * 必填,terminal 标识
		 */
		public String appname = GlobalSettings.APP_NAME;
		/**
		 * 必填,RSUid 列表
		 */
		public ArrayList<Long> rsuids;
	}
	
	public static class RelationshipDelResponse extends OResponse {
		/**
		 * A primitive int, so it starts at 0.
		 */
		public int Res;
	}
}
