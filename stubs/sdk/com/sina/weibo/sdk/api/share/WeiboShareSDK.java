package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package. The share API answers from this device's package list whether the Weibo app is installed;
 * a share request is accepted.
 */
public class WeiboShareSDK {

	static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				return true;
			}
		};
	}
}
