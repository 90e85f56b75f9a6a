package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: a shared image.
 */
public class ImageObject extends BaseMediaObject {

	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		this.image = bitmap;
	}
}
