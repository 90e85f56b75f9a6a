package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package:
 * the base of the requests sent through IWXAPI.sendReq.
 */
public abstract class BaseReq {
	public String transaction;
}
