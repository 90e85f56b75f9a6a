/*
 * Shares to Weibo through the Weibo SDK. setWeiboAPPID must run before the first getInstance,
 * because the constructor creates the API with APP_ID and registers the app. getInstance keeps the
 * first instance and the context it was created with. The helper methods build text, image or
 * webpage objects, and share sends one of them in a multi-message request. onResponse is empty, so
 * share results are not acted on.
 */
package com.soltazo.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class ShareWeiboUtils implements IWeiboHandler.Response{
	
	
	private Context context;
	private static ShareWeiboUtils shareUtils;
	
	private static String APP_ID;
	
	public static void setWeiboAPPID(String app_id){
		APP_ID = app_id;
	}
	
	// 微博微博分享接口实例
    private IWeiboShareAPI  mWeiboShareAPI = null;
	
	public ShareWeiboUtils(Context context){
		this.context = context;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_ID);
		mWeiboShareAPI.registerApp();
	}

	public static ShareWeiboUtils getInstance(Context context) {
		if (CommonUtility.isNull(shareUtils)) {
			// Unlike the QQ helper, later calls do not replace the context, so toasts always use
			// the context from the first call.
			shareUtils = new ShareWeiboUtils(context);
		}
		return shareUtils;
	}
	
	public TextObject getTextObj(String text){
		TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
	}
	
	public ImageObject getImageObj(Drawable drawable){
		ImageObject imageObject = new ImageObject();
        // 设置 Bitmap 类型的图片到图片对象里
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
	}
	
	public WebpageObject getWebpageObj(Object title, Object description, Bitmap thumb, String webUrl){
		// 用户可以分享其它媒体资源（网页、图片、音乐、视频、声音中的一种）
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID gives each webpage object its own identity.
        mediaObject.identify = Utility.generateGUID();
        // toString is called on title and description, so null values throw NullPointerException.
        mediaObject.title = title.toString();
        mediaObject.description = description.toString();
        // 设置缩略图
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = webUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
	}
	
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
	public void share(BaseMediaObject mediaObject){
		// When Weibo is not installed, share returns without sending anything or showing a
		// message.
		if(mWeiboShareAPI.isWeiboAppInstalled()){
			if(mWeiboShareAPI.isWeiboAppSupportAPI()){
				 // 1. 初始化微博的分享消息
		        WeiboMessage weiboMessage = new WeiboMessage();
		        
		        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
		        // The given object goes into the media slot whatever its kind; the text and image
		        // slots are left empty.
		        weiboMultiMessage.mediaObject = mediaObject;	
		        // 2. 初始化从第三方到微博的消息请求
		        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		        // 用transaction唯一标识一个请求
		        request.transaction = String.valueOf(System.currentTimeMillis());
		        request.multiMessage = weiboMultiMessage;
		        // 3. 发送请求消息到微博，唤起微博分享界面
		
		        SendMessageToWeiboRequest sendMessageToWeiboRequest = new SendMessageToWeiboRequest();
		        mWeiboShareAPI.sendRequest(request);
			}else{
				// The toast is shown only when Weibo is installed but cannot handle the share API.
				CommonUtility.toastLong(context, R.string.weibosdk_demo_not_support_api_hint);
			}
		}
	}

	@Override
	public void onResponse(BaseResponse arg0) {
		
	}
}
