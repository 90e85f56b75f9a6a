package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for xUtils 2's display settings (com.lidroid.xutils), which no registry serves: the
 * images shown while loading and after a failed load.
 */
public class BitmapDisplayConfig {

	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
