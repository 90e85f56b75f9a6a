/*
 * Requests a QR code for a doctor by GET, sending doctorid and reading the result as a string in
 * Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class QrcodeGetTask extends
		NetTask<QrcodeGetTask.QrcodeGetRequest, QrcodeGetTask.QrcodeGetResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.clinicdesk.example/Client/DoctorReserve/getQrcode?";
		mRequestMethod = "GET";
	}

	public static class QrcodeGetRequest extends ORequest {
		/**
		 * A primitive long, so it defaults to 0 if unset.
		 */
		public long doctorid;
	}

	public static class QrcodeGetResponse extends OResponse {
		public String Res;
	}
}
