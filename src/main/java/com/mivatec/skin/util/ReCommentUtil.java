/*
 * Shows bottom action sheets for sharing a link and for replying to a comment. share lists four
 * targets and, on a tap, hands the url, title and description to the QQ, Weibo or WeChat helper
 * for the tapped row. reCommend offers one reply row that opens the reply screen with the given
 * item converted to JSON. Each click handler prints and swallows its exceptions, so the caller is
 * never told whether a share or launch succeeded.
 */
package com.mivatec.skin.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.o.app.json.JsonUtil;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.weldevel.R;

import com.soltazo.common.share.ShareQQUtils;
import com.soltazo.common.share.ShareWXUtils;
import com.soltazo.common.share.ShareWeiboUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.mivatec.skin.QuestionDetailreCommentActivity;

import java.util.ArrayList;

public class ReCommentUtil {
	public static void share(final Context context, final String url,
			final Object title, final Object description) {
		// The order in which rows are added fixes the positions the switch below dispatches on: 0
		// is WeChat friend, 1 is WeChat Moments, 2 is Sina Weibo and 3 is QQ friend.
		ArrayList<OActionItem> dataProvider = new ArrayList<OActionItem>();
		OActionItem i1 = new OActionItem();
		i1.setText("分享至微信好友");
		dataProvider.add(i1);
		OActionItem i2 = new OActionItem();
		i2.setText("分享至微信朋友圈");
		dataProvider.add(i2);
		OActionItem i3 = new OActionItem();
		i3.setText("分享至新浪微博");
		dataProvider.add(i3);
		OActionItem i4 = new OActionItem();
		i4.setText("分享给QQ好友");
		dataProvider.add(i4);
		OActionSheet<OActionItem> sheet = new OActionSheet<OActionItem>(
				context);
		sheet.setCancel("取消");
		sheet.setDataProvider(dataProvider);
		sheet.show(false, true);

		// Attaching the listener after show still works, because it only runs on a later user tap.
		// It reads context, url, title and description, which are captured as final parameters.
		sheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {
			@Override
			public void onItemClick(OActionSheet<OActionItem> sheet, View v,
					int position, OActionItem dataItem) {
				switch (position) {
				case 3:
					try {
						ShareQQUtils.getInstance(context).share(url, title,
								description);
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;

				case 2:
					try {
						ShareWeiboUtils shareWeiboUtils = ShareWeiboUtils
								.getInstance(context);
						IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK
								.createWeiboAPI(context,
										GlobalSettings.WEIBO_APP_KEY_PATIENT);
						// The Weibo share runs only when the Weibo app is installed; otherwise the
						// tap does nothing and no message is shown.
						boolean isSSO = mWeiboShareAPI.isWeiboAppInstalled();
						if (isSSO) {
							// The ic_launcher drawable is decoded on every tap and used as the
							// thumbnail of the Weibo web page card.
							Bitmap bitmap = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher);

							WebpageObject webpageObject = shareWeiboUtils
									.getWebpageObj(title, description, bitmap,
											url);
							WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
							weiboMessage.mediaObject = webpageObject;
							SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

							request.transaction = String.valueOf(System
									.currentTimeMillis());
							request.multiMessage = weiboMessage;
							// The helper is given the web page object built from title,
							// description, bitmap and url.
							shareWeiboUtils.share(webpageObject);
						}
					} catch (WeiboShareException e) {

						e.printStackTrace();
					} catch (Exception e) {

						e.printStackTrace();
					}

					break;
				case 0:
				case 1:
					try {
						// Positions 0 and 1 share this call. position != 0 gives false for the
						// first row and true for the second, which is the only difference between
						// them, and no bitmap is passed.
						ShareWXUtils.getInstance(context).share2WXWEB(url,
								title, description, position != 0,
								R.drawable.ic_launcher, null);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}

		});

	}

	/**
	 * Shows a one-row sheet. Tapping that row opens QuestionDetailreCommentActivity with
	 * mDataProvider serialized by JsonUtil under the identity_key extra.
	 */
	public static <DATA_ITEM> void reCommend(final Context context,
			String url, Object title, Object description,
			final DATA_ITEM mDataProvider) {
		ArrayList<OActionItem> dataProvider = new ArrayList<OActionItem>();
		OActionItem i1 = new OActionItem();
		i1.setText("回复评论");
		dataProvider.add(i1);
		OActionSheet<OActionItem> sheet = new OActionSheet<OActionItem>(
				context);
		sheet.setCancel("取消");
		sheet.setDataProvider(dataProvider);
		sheet.show(false, true);
 
		sheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {
			@Override
			public void onItemClick(OActionSheet<OActionItem> sheet, View v,
					int position, OActionItem dataItem) {
				switch (position) {
				case 0:
					try {
						Intent intent = new Intent(context,
								QuestionDetailreCommentActivity.class);
						try {
							// The inner try covers both the conversion and startActivity, so a
							// failure in either is printed and no screen opens.
							intent.putExtra(
									"identity_key",
									JsonUtil.convert(mDataProvider));

							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;

				default:

					break;
				}
			}

		});

	}
}
