/*
 * Shares a link to WeChat, Weibo or QQ from one of two bottom popups. Two variants build a
 * four-row action sheet whose tap position picks the helper. The static five-argument share
 * instead inflates the share layout into a dialog with copy, WeChat, QQ and Weibo buttons, each
 * doing its job and then dismissing the dialog. The optional Bitmap goes to WeChat and Weibo, and
 * Weibo falls back to the ic_launcher_share drawable when it is null. All state lives in the final
 * parameters captured by the click handlers.
 */
package com.mivatec.skin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OActionSheet.OActionItem;
import cn.o.app.ui.OActionSheet.OnActionItemClickListener;
import cn.o.app.ui.ODialog;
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

import java.util.ArrayList;

public class ShareUtil {
	/**
	 * Four-argument sheet variant. Every branch uses ic_launcher_share as its image, and WeChat
	 * gets no bitmap.
	 */
	public static void share(final Context context, final String url,
			final Object title, final Object description) {
		// The row order sets the tap positions: 0 WeChat friend, 1 WeChat Moments, 2 Sina Weibo, 3
		// QQ friend. The cases below must be kept in step with it.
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
		// The listener is attached after show; this works because it only fires on a later tap.
		sheet.show(false, true);

		sheet.setOnActionItemClickListener(new OnActionItemClickListener<OActionItem>() {

			@Override
			public void onItemClick(OActionSheet<OActionItem> sheet, View v,
					int position, OActionItem dataItem) {
				switch (position) {
				case 3:
					try {
						// QQ receives only url, title and description; a failure is printed and
						// the sheet's caller is not told.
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
						// The Weibo path runs only when the Weibo app is installed; otherwise the
						// tap does nothing.
						boolean isSSO = mWeiboShareAPI.isWeiboAppInstalled();
						if (isSSO) {
							// The drawable is decoded again on each tap and becomes the thumbnail
							// of the Weibo card.
							Bitmap bitmap = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher_share);

							WebpageObject webpageObject = shareWeiboUtils
									.getWebpageObj(title, description, bitmap,
											url);
							WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
							weiboMessage.mediaObject = webpageObject;
							SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

							// The transaction id is the current time in milliseconds, turned into
							// text.
							request.transaction = String.valueOf(System
									.currentTimeMillis());
							request.multiMessage = weiboMessage;
							// The helper receives the web page object built above from title,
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
						// position != 0 maps row 0 to false and row 1 to true; that flag is the
						// only difference between the two WeChat rows.
						ShareWXUtils.getInstance(context).share2WXWEB(url,
								title, description, position != 0,
								R.drawable.ic_launcher_share, null);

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
	 * Shows a bottom dialog built from R.layout.share instead of an action sheet. Each button
	 * handler shares or copies, then dismisses mdialog; mdialog is final so the handlers can reach
	 * it.
	 */
	public static void share(final Context context, final String url,
			final Object title, final Object description, final Bitmap pic) {
		final ODialog mdialog = new ODialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.share, null);
		// The content spans the full width and only as much height as the buttons need.
		mdialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The clipboard manager is fetched once and reused by the copy handler.
		final ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		TextView copy = (TextView) view.findViewById(R.id.share_copy);
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the url is placed on the clipboard; title and description are not copied.
				cmb.setText(url);
				mdialog.dismiss();
			}
		});
		TextView weixin = (TextView) view.findViewById(R.id.share_weixin);
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// share_weixin passes false and share_friend passes true, matching rows 0 and 1 of
				// the sheet variants. pic is forwarded as is, even when it is null.
				ShareWXUtils.getInstance(context).share2WXWEB(url, title,
						description, false, R.drawable.ic_launcher_share, pic);
				mdialog.dismiss();
			}
		});
		TextView friend = (TextView) view.findViewById(R.id.share_friend);
		friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareWXUtils.getInstance(context).share2WXWEB(url, title,
						description, true, R.drawable.ic_launcher_share, pic);
				mdialog.dismiss();
			}
		});
		TextView qq = (TextView) view.findViewById(R.id.share_qq);
		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ gets no picture here, even when pic is set.
				ShareQQUtils.getInstance(context).share(url, title,
						description);
				mdialog.dismiss();
			}
		});
		TextView weibo = (TextView) view.findViewById(R.id.share_weibo);
		weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only WeiboShareException is caught in this block, so after that error the
				// dismiss below still runs.
				try {

					ShareWeiboUtils shareWeiboUtils = ShareWeiboUtils
							.getInstance(context);
					IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK
							.createWeiboAPI(context,
									GlobalSettings.WEIBO_APP_KEY_PATIENT);
					// As in the sheet variants, nothing is shared unless the Weibo app is
					// installed, but the dialog is closed either way.
					boolean isSSO = mWeiboShareAPI.isWeiboAppInstalled();
					if (isSSO) {
						Bitmap pic1;
						// A null pic falls back to the ic_launcher_share drawable, so the Weibo
						// card still gets an image.
						if (pic == null) {
							pic1 = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher_share);
						} else {
							pic1 = pic;
						}
						WebpageObject webpageObject = shareWeiboUtils
								.getWebpageObj(title, description, pic1, url);
						WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
						weiboMessage.mediaObject = webpageObject;
						SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
						request.transaction = String.valueOf(System
								.currentTimeMillis());
						request.multiMessage = weiboMessage;
						shareWeiboUtils.share(webpageObject);
					}
				} catch (WeiboShareException e) {

					e.printStackTrace();
				}
				mdialog.dismiss();
			}
		});
		// Setting the window gravity to BOTTOM anchors the dialog at the foot of the screen. The
		// ActionSheetAnim style gives it its window animation before show displays it.
		WindowManager.LayoutParams p = mdialog.getWindow().getAttributes();
		p.gravity = Gravity.BOTTOM;
		mdialog.getWindow().setAttributes(p);
		mdialog.setWindowAnimations(R.style.ActionSheetAnim);
		mdialog.requestLayout();
		mdialog.show();
	}

	/**
	 * Instance version of the four-row sheet that also forwards pic: the WeChat rows send it
	 * directly, and the Weibo row uses it, or ic_launcher_share when it is null. Callers need a
	 * ShareUtil instance to reach it.
	 */
	public void sharesss(final Context context, final String url,
			final Object title, final Object description, final Bitmap pic) {
		// The same row order as the static sheet, so the positions 0 to 3 in the switch below mean
		// the same targets.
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
						// Weibo sharing again depends on the app being installed; otherwise
						// nothing happens.
						boolean isSSO = mWeiboShareAPI.isWeiboAppInstalled();
						if (isSSO) {
							Bitmap pic1;
							// When pic is null, the drawable is decoded here as the Weibo
							// thumbnail; otherwise the caller's bitmap is used unchanged.
							if (pic == null) {
								pic1 = BitmapFactory
										.decodeResource(
												context.getResources(),
												R.drawable.ic_launcher_share);
							} else {
								pic1 = pic;
							}
							WebpageObject webpageObject = shareWeiboUtils
									.getWebpageObj(title, description, pic1,
											url);
							WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
							weiboMessage.mediaObject = webpageObject;
							SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
							// The transaction id is the current time in milliseconds, turned into
							// text.
							request.transaction = String.valueOf(System
									.currentTimeMillis());
							request.multiMessage = weiboMessage;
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
						// Unlike the four-argument share, which passes null, this call forwards
						// pic. position != 0 again tells the two WeChat rows apart.
						ShareWXUtils.getInstance(context).share2WXWEB(url,
								title, description, position != 0,
								R.drawable.ic_launcher_share, pic);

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
