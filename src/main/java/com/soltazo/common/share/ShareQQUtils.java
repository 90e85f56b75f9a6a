/*
 * Shares a link to QQ through the Tencent SDK. setQQAPPID must run before the first getInstance,
 * because the constructor creates the Tencent object from APP_ID. getInstance keeps one instance
 * and rebinds it to each new context. share builds a Bundle and sends it only when that context is
 * an Activity. Completion is forwarded to the ShareCallBack most recently registered.
 */
package com.soltazo.common.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.soltazo.common.utils.CommonUtility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareQQUtils {

	private Context context;
	private static ShareQQUtils shareUtils;
	private static String APP_ID;
	public static void setQQAPPID(String app_id) {
		APP_ID = app_id;
	}

	private Tencent mTencent;
	private ShareCallBack mOnCompleteCallBack;

	public ShareQQUtils(Context context) {
		this.context = context;
		// The application context is used so that the Tencent object does not keep the passed
		// context alive.
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	/**
	 * Lazy singleton without synchronization. Later calls return the same instance, bound to
	 * the context they pass.
	 */
	public static ShareQQUtils getInstance(Context context) {
		if (CommonUtility.isNull(shareUtils)) {
			shareUtils = new ShareQQUtils(context);
		} else {
			shareUtils.context = context;
		}
		return shareUtils;
	}

	public Tencent getTencent() {
		return mTencent;
	}

	public void setOnCompleteCallBack(ShareCallBack callBack) {
		mOnCompleteCallBack = callBack;
	}

	/**
	 * 分享内容方法
	 * 
	 * @param targetUrl
	 *            分享链接
	 * @param title
	 *            分享标题
	 * @param content
	 *            分享说明
	 * */
	public void share(String targetUrl, Object title, Object content) {
		Bundle params = new Bundle();
		params.putString("targetUrl", targetUrl);
		// title and content are converted with toString, so passing null throws
		// NullPointerException.
		params.putString("title", title.toString());
		params.putString("imageUrl",
				"http://e.hiphotos.bdimg.com/album/scrop%3D228%3Bq%3D90/sign=8f460478a41ea8d38e7c335be737027c/d6ca7bcb0a46f21f02b5ed90f4246b600d33ae74.jpg");
		params.putString("summary", content.toString());
		// With a non-Activity context, nothing is sent and no callback fires.
		if (context instanceof Activity)
			mTencent.shareToQQ((Activity) context, params, new IUiListener() {

				@Override
				public void onError(UiError arg0) {
				}

				@Override
				public void onComplete(Object response) {
					// The callback field is read when completion arrives, so whichever callback is
					// set at that moment receives it. Errors and cancellations are not forwarded.
					if (mOnCompleteCallBack != null) {
						mOnCompleteCallBack.callback(response);
					}
				}

				@Override
				public void onCancel() {
				}
			});
	}
}
