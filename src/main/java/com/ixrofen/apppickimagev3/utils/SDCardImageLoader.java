package com.ixrofen.apppickimagev3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从SD卡异步加载缩略图。图片按屏幕尺寸除以缩小倍数解码，解码结果缓存在内存中；
 * ImageView 的 tag 须为图片路径，已被复用到别的路径的 ImageView 不再设置图片。
 */
public class SDCardImageLoader {
	private final int mScreenW;
	private final int mScreenH;
	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public SDCardImageLoader(int screenW, int screenH) {
		mScreenW = screenW;
		mScreenH = screenH;
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * @param smallRate 缩小倍数：图片按2的幂缩小，解码到不小于 屏幕宽/smallRate × 屏幕高/smallRate 的最小尺寸
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
		Bitmap cached = mCache.get(key(smallRate, filePath));
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(filePath, Math.max(1, mScreenW / smallRate),
						Math.max(1, mScreenH / smallRate));
				if (bitmap == null) {
					return;
				}
				mCache.put(key(smallRate, filePath), bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static String key(int smallRate, String filePath) {
		return smallRate + ":" + filePath;
	}

	private static Bitmap decode(String filePath, int reqW, int reqH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
