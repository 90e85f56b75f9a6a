package com.soltazo.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltazo.common.utils.CommonUtility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWXUtils {

	private Context context;
	private static ShareWXUtils shareUtils;

	public static String APP_ID;
	public static String APP_SECRET;

	/**
	 * Call this before the first getInstance, because the constructor reads APP_ID once and that
	 * instance is then cached.
	 */
	public static void setWXAPPID(String app_id) {
		APP_ID = app_id;
	}

	public static void setWXAPPSECRET(String app_secret) {
		APP_SECRET = app_secret;
	}

	private IWXAPI mWXAPI;

	public ShareWXUtils(Context context) {
		this.context = context;
		mWXAPI = WXAPIFactory.createWXAPI(context, APP_ID, false);
	}

	public static ShareWXUtils getInstance(Context context) {
		if (CommonUtility.isNull(shareUtils)) {
			shareUtils = new ShareWXUtils(context);
		}
		return shareUtils;
	}

	/**
	 * 分享网页到微信
	 * 
	 * @param url
	 *            分享链接
	 * @param title
	 *            分享标题
	 * @param description
	 *            分享说明
	 * @param timeline
	 *            true 分享到朋友圈，false 发给好友
	 * @param thumbResId
	 *            thumb 为 null 时用作缩略图的图片资源
	 * @param thumb
	 *            缩略图
	 */
	public void share2WXWEB(String url, Object title, Object description, boolean timeline, int thumbResId,
			Bitmap thumb) {
		if (!mWXAPI.isWXAppInstalled()) {
			CommonUtility.toast(context, "您尚未安装微信客户端");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title.toString();
		message.description = description.toString();
		if (thumb == null) {
			thumb = BitmapFactory.decodeResource(context.getResources(), thumbResId);
		}
		message.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mWXAPI.sendReq(req);
	}
}
