/*
 * Keeps the Bitmap as given, unlike WeChat's SDK, which compresses it into thumbData bytes.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk).
 */
public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
