/*
 * Requests over GET a QR code that carries one expert ID and returns the code's address as a
 * string.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

/**
 * 生成带参数的二维码
 */
public class CreateQrcodeTask
		extends NetTask<CreateQrcodeTask.CreateQrcodeRequest, CreateQrcodeTask.CreateQrcodeResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.client.example/WeChat/MenuData/createQrcode";
		mRequestMethod = "GET";
	}

	public static class CreateQrcodeRequest extends ORequest {
		/**
		 * Boxed, so an unset ID stays null instead of 0.
		 */
		public Long doctorid; // 专家Id
	}
	
	public static class CreateQrcodeResponse extends OResponse {
		public String Res; // 二维码地址
	}
}
