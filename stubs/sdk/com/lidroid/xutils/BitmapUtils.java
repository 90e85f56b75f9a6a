package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for xUtils 2's image loader (com.lidroid.xutils.BitmapUtils), which no registry serves.
 * A small working loader: display shows the configured loading image, reads the image off the UI
 * thread over HTTP (or from a local file path), decodes it and hands it to the callback on the
 * main thread, which sets it on the view; a missing or undecodable image gets the configured
 * failure image instead. When a view is given another image before the first arrives, the late
 * one is dropped. Images read over HTTP are also kept in a disk cache in the app's cache folder.
 */
public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The image each view waits for. */
	private static final Map<View, String> PENDING = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId, context.getTheme()));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId, context.getTheme()));
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultCallBack<T>();
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(defaultConfig.getLoadingDrawable());
		config.setLoadFailedDrawable(defaultConfig.getLoadFailedDrawable());
		if (config.getLoadingDrawable() != null) {
			setDrawable(container, config.getLoadingDrawable());
		}
		if (uri == null || uri.trim().length() == 0) {
			PENDING.remove(container);
			cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		PENDING.put(container, uri);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				Bitmap bitmap = null;
				try {
					data = read(uri);
					if (uri.startsWith("http")) {
						writeDiskCache(uri, data);
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					// shown as failed
				}
				final byte[] read = data;
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(PENDING.get(container))) {
							return;
						}
						PENDING.remove(container);
						if (result != null) {
							cb.onLoading(container, uri, config, read.length, read.length);
							cb.onLoadCompleted(container, uri, result, config);
						} else {
							cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	/**
	 * The disk-cache file of an image read over HTTP (it exists once the image has been read).
	 */
	public File getBitmapFileFromDiskCache(String uri) {
		return new File(new File(context.getCacheDir(), "xBitmapCache"), Integer.toHexString(uri.hashCode()));
	}

	private void writeDiskCache(String uri, byte[] data) throws IOException {
		File file = getBitmapFileFromDiskCache(uri);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static byte[] read(String uri) throws IOException {
		InputStream in;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			}
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void setDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}

	/** Used when display is called without a callback: sets the image, or the failure image. */
	private static class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {

		@Override
		public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config) {
			setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
		}

		@Override
		public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
			if (failedDrawable != null) {
				setDrawable(container, failedDrawable);
			}
		}
	}
}
