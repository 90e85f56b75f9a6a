package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: the share API, only the members the app calls.
 */
public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
