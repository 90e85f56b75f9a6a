/*
 * Sets up a NetTask that asks the WeiXinPay GetToken action for a token, which comes back as a
 * plain string in Res rather than as an entity.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

public class WeiXinPayGetTokenTask extends
		NetTask<WeiXinPayGetTokenTask.WeiXinPayGetTokenRequest, WeiXinPayGetTokenTask.WeiXinPayGetTokenResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl = "http://www.api.example/mf_test/handler.aspx?api=WeiXinPay.GetToken";
		// These values are assigned after super.setContext, so they are the ones left in place,
		// and only once a context has been supplied.
		mRequestMethod = "GET";
		/* 参数：appname,reflesh */
	}

	public static class WeiXinPayGetTokenRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME;
		/* 参数,是否需要重写获取一次，默认为0， */
		public int reflesh = 0;

	}

	public static class WeiXinPayGetTokenResponse extends
			OResponse {
		/* token */
		public String Res;

	}
}
