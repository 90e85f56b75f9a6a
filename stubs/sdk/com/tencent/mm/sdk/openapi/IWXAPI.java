package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's app API (com.tencent.mm.sdk): only the members the app calls.
 */
public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** 0 when WeChat is not installed */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
