package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Stand-in for xUtils 2's image load callback (com.lidroid.xutils), which no registry serves.
 * BitmapUtils calls it on the main thread.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/**
	 * The image has been read: total and current are its size in bytes.
	 */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config);

	public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
