/*
 * Loads remote images into the shared Constant.imagesCache map of soft references and reports each
 * outcome through a Handler message. Each public entry point derives a cache key with
 * getFileNameString, replies at once when CommonUtility.getBitmapCache already holds that key, and
 * otherwise runs a matching private loader on a new thread. A loader reads the bytes from a file
 * under FilesUtil.getRootPath() when FilesUtil.compare finds it, or else downloads them and saves
 * the raw bytes there. It then decodes the bitmap, rounds its corners if asked, and caches it. On
 * success the message object is the cache key; on failure it is the string "0x101010".
 */
package com.soltazo.common.connection.remotefile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.weldevel.R;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.connection.Net;
import com.soltazo.common.constant.Constant;
import com.soltazo.common.handler.ImageHandler;
import com.soltazo.common.utils.CommonUtility;
import com.soltazo.common.utils.FilesUtil;
import com.soltazo.common.utils.ImageUtils;

import java.lang.ref.SoftReference;
import java.util.Locale;

public class RemoteImageDownloader {


	/**
	 * 图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 */
	public static void download(final String path, final ImageHandler handler, final boolean isRoundCorner) {
		// An empty path skips both the cache and the thread, and the failure string is sent
		// straight away on the calling thread.
		if(!CommonUtility.isNull(path)) {
			// load recomputes this same key, so the lookup here and the later put in load use the
			// same entry.
			final String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			Bitmap bitmap = CommonUtility.getBitmapCache(name);
			// On a cache hit nothing is decoded or downloaded; the handler just receives the key,
			// so the receiver can read the bitmap from the cache itself.
			if(bitmap != null) {
				Message m = Message.obtain();
				m.obj = name;
				handler.sendMessage(m);
			} else {
				// Each cache miss starts its own thread, so two requests for one path that arrive
				// close together each run load separately.
				new Thread() {
					public void run() {
						RemoteImageDownloader.load(path, handler, isRoundCorner);
					};
				}.start();
			}
		} else {
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		}
	}

	/**
	 * 图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 */
	private static void load(String path, Handler handler, boolean isRoundCorner) {
		try {
			String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			// The cache key also serves as the file name on disk, so a saved file is found again
			// by the same key.
			boolean isExists = FilesUtil.compare(name);
			if(!isExists) {
				Net net = new Net();

				// This loader always prepends a fixed image host, while the load4Java loaders
				// honour absolute http paths.
				byte[] data = net.downloadResource("http://images.example/" + path);

				// An empty download returns early after the failure message, and nothing is cached
				// or saved.
				if(CommonUtility.isNull(data)) {
					Message m = Message.obtain();
					m.obj = "0x101010";
					handler.sendMessage(m);
					return;
				}

				// The decode options come from getOptionsTh, computed from the same byte array
				// that is being decoded.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, ImageUtils.getOptionsTh(data));

				// The rounded bitmap goes under a key that ends in "_true", so it never collides
				// with the plain version of the same image. This loader passes 9 to toRoundCorner,
				// while the other loaders pass 1.
				if(isRoundCorner) {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 9)));
				} else {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				}
				// The raw downloaded bytes are written to disk, not the rounded bitmap, so a later
				// disk hit applies the rounding again.
				FilesUtil.saveImage(name, data);
			} else {
				// On a disk hit the file is only decoded and cached. It is not saved again.
				String pp = FilesUtil.getRootPath() + name;
				Bitmap bitmap = BitmapFactory.decodeFile(pp, ImageUtils.getOptionsTh(pp));
				if(isRoundCorner) {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 9)));
				} else {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				}

			}
			Message m = Message.obtain();
			m.obj = name;
			handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
			System.err.println("out of memory error");
		}
	}

	
	
	/**
	 * 图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 */
	public static void download4Java(final String path, final ImageHandler handler, final boolean isRoundCorner,final boolean isCompression) {
		if(!CommonUtility.isNull(path)) {
			final String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			Bitmap bitmap = CommonUtility.getBitmapCache(name);
			if(bitmap != null) {
				Message m = Message.obtain();
				m.obj = name;
				handler.sendMessage(m);
			} else {
				new Thread() {
					public void run() {
						RemoteImageDownloader.load4Java(path, handler, isRoundCorner,isCompression);
					};
				}.start();
			}
		} else {
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		}
	}
	
	
	/**
	 * Same flow as load, but the decode options are optional and absolute URLs are accepted.
	 */
	private static void load4Java(String path, Handler handler, boolean isRoundCorner,boolean isCompression) {
		try {
			String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			boolean isExists = FilesUtil.compare(name);
			if(!isExists) {
				Net net = new Net();
				String p = "";
				// Any path starting with "http" (which includes "https") is used as is. Any other
				// path is treated as relative to REQUEST_PIC_PATH.
				if(path.startsWith("http")){
					p = path;
				}else{
					p = ConnectionCommon.getInstance().REQUEST_PIC_PATH + path;
				}
				
				byte[] data = net.downloadResource(p);

				if(CommonUtility.isNull(data)) {
					Message m = Message.obtain();
					m.obj = "0x101010";
					handler.sendMessage(m);
					return;
				}

				Bitmap bitmap = null;
				// When isCompression is false the bitmap is decoded with no options. When it is
				// true, getOptionsTh options are used, and the disk branch below makes the same
				// choice.
				if(!isCompression){
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}else{
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, ImageUtils.getOptionsTh(data));
				}

				if(isRoundCorner) {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 1)));
				} else {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				}
				FilesUtil.saveImage(name, data);
			} else {
				String pp = FilesUtil.getRootPath() + name;
				Bitmap bitmap = null;
				if(!isCompression){
					bitmap = BitmapFactory.decodeFile(pp);
				}else{
					bitmap = BitmapFactory.decodeFile(pp, ImageUtils.getOptionsTh(pp));
				}
				if(isRoundCorner) {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 1)));
				} else {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				}

			}
			Message m = Message.obtain();
			m.obj = name;
			handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
			System.err.println("out of memory error");
		}
	}

	
	
	
	/**
	 * 图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 */
	public static void download4Java(final String path, final ImageHandler handler, final boolean isRoundCorner) {
		if(!CommonUtility.isNull(path)) {
			final String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			Bitmap bitmap = CommonUtility.getBitmapCache(name);
			if(bitmap != null) {
				Message m = Message.obtain();
				m.obj = name;
				handler.sendMessage(m);
			} else {
				new Thread() {
					public void run() {
						RemoteImageDownloader.load4Java(path, handler, isRoundCorner);
					};
				}.start();
			}
		} else {
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		}
	}
	
	
	/**
	 * Behaves like the four-argument load4Java with isCompression set to true: both the download
	 * and the disk branch decode with getOptionsTh options.
	 */
	private static void load4Java(String path, Handler handler, boolean isRoundCorner) {
		try {
			String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			boolean isExists = FilesUtil.compare(name);
			if(!isExists) {
				Net net = new Net();
				String p = "";
				if(path.startsWith("http")){
					p = path;
				}else{
					p = ConnectionCommon.getInstance().REQUEST_PIC_PATH + path;
				}
				
				byte[] data = net.downloadResource(p);

				if(CommonUtility.isNull(data)) {
					Message m = Message.obtain();
					m.obj = "0x101010";
					handler.sendMessage(m);
					return;
				}

				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, ImageUtils.getOptionsTh(data));

				if(isRoundCorner) {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 1)));
				} else {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				}
				FilesUtil.saveImage(name, data);
			} else {
				String pp = FilesUtil.getRootPath() + name;
				Bitmap bitmap = BitmapFactory.decodeFile(pp, ImageUtils.getOptionsTh(pp));
				if(isRoundCorner) {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 1)));
				} else {
					com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				}
				
			}
			Message m = Message.obtain();
			m.obj = name;
			handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
			System.err.println("out of memory error");
		}
	}
	
	
	/**
	 * 图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 * @param name
	 */
	public static void downloadImageWithName(final String path, final ImageHandler handler, final boolean isRoundCorner, final String name) {
						// Unlike the other entry points, this one starts no thread, uses the
						// caller's name as both cache key and file name instead of calling
						// getFileNameString, and never checks the memory cache first. Any download
						// therefore blocks the calling thread.
						try {
							Bitmap bitmap;
							boolean isExists = FilesUtil.compare(name);
							if(!isExists) {
								Net net = new Net();
								String p = "";
								if(path.startsWith("http")){
									p = path;
								}else{
									p = ConnectionCommon.getInstance().REQUEST_PIC_PATH + path;
								}
								
								byte[] data = net.downloadResource(p);

								if(CommonUtility.isNull(data)) {
									Message m = Message.obtain();
									m.obj = "0x101010";
									handler.sendMessage(m);
									// This return ends downloadImageWithName itself, since the
									// code runs directly in the method.
									return;
								}

								bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, ImageUtils.getOptionsTh(data));

								if(isRoundCorner) {
									com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 1)));
								} else {
									com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
								}
								FilesUtil.saveImage(name, data);
							} else {
								String pp = FilesUtil.getRootPath() + name;
								bitmap = BitmapFactory.decodeFile(pp, ImageUtils.getOptionsTh(pp));
								if(isRoundCorner) {
									com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(ImageUtils.toRoundCorner(bitmap, 1)));
								} else {
									com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
								}
								
							}
							Message m = Message.obtain();
							m.obj = name;
							handler.sendMessage(m);
						} catch (Exception e) {
							e.printStackTrace();
							Message m = Message.obtain();
							m.obj = "0x101010";
							handler.sendMessage(m);
						} catch (OutOfMemoryError err) {
							err.printStackTrace();
							Message m = Message.obtain();
							m.obj = "0x101010";
							handler.sendMessage(m);
							System.err.println("out of memory error");
						}
	}
	
	
	
	
	

	/**
	 * 聊天图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 */
	public static void downloadChatImage(final String path, final ImageHandler handler, final boolean isRoundCorner) {
		if(!CommonUtility.isNull(path)) {
			final String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);

			Bitmap bitmap = CommonUtility.getBitmapCache(name);

			// On a cache hit the bitmap is set on the view directly and no message is sent.
			// handler.view must be an ImageView here, or the cast throws ClassCastException. The
			// view is tagged with the file's full path on disk.
			if(bitmap != null) {
				((ImageView) handler.view).setImageBitmap(bitmap);
				handler.view.setTag(R.id.tag_filepath, FilesUtil.getRootPath() + name);
			} else {
				new Thread() {
					public void run() {
						RemoteImageDownloader.loadChatImage(path, handler, isRoundCorner);
					};
				}.start();
			}
		} else {
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		}
	}

	/**
	 * 聊天图片下载
	 * 
	 * @param path
	 * @param handler
	 * @param isRoundCorner
	 */
	private static void loadChatImage(String path, Handler handler, boolean isRoundCorner) {
		try {
			String name = RemoteImageDownloader.getFileNameString(path, isRoundCorner);
			// Loading happens only when the map has no entry for the key. If an entry exists, this
			// method sends no message at all.
			if(CommonUtility.isNull(Constant.imagesCache.get(name))) {
				boolean isExists = FilesUtil.compare(name);
				if(!isExists) {
					Net net = new Net();

					// Chat images always prefix REQUEST_PIC_PATH, with no check for absolute URLs.
					byte[] data = net.downloadResource(ConnectionCommon.getInstance().REQUEST_PIC_PATH + path);

					if(CommonUtility.isNull(data)) {
						Message m = Message.obtain();
						m.obj = "0x101010";
						handler.sendMessage(m);
						return;
					}
					// The bytes are saved first, and both branches then decode from the file
					// through ImageUtils.getBitMap. Corners are never rounded here, even though
					// isRoundCorner still changes the key.
					FilesUtil.saveImage(name, data);
				}
				Bitmap bitmap = ImageUtils.getBitMap(FilesUtil.getRootPath() + name);
				com.soltazo.common.constant.Constant.imagesCache.put(name, new SoftReference<Bitmap>(bitmap));
				Message m = Message.obtain();
				m.obj = name;
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			Message m = Message.obtain();
			m.obj = "0x101010";
			handler.sendMessage(m);
			System.err.println("out of memory error");
		}
	}

	/**
	 * Builds the cache key and file name from the last path segment: it lowercases that segment
	 * with the default locale, keeps the extension, and appends the rounding flag and ".cache".
	 * For example, "a/b/Photo.JPG" with true gives "photo_true.jpg.cache", and with false gives
	 * "photo_false.jpg.cache".
	 */
	public static String getFileNameString(String path, boolean isRoundCorner) {
		String p = path.substring(path.lastIndexOf("/") + 1).toLowerCase(Locale.getDefault());

		// The segment must contain a dot, otherwise lastIndexOf returns -1 and substring(-1)
		// throws StringIndexOutOfBoundsException. Inside the loaders that exception is caught and
		// turned into the failure message; in the public entry points it reaches the caller.
		int spe = p.lastIndexOf(".");
		String fileType = p.substring(spe);
		String name = p.substring(0, spe);
		StringBuilder sb = new StringBuilder(name);
		sb.append("_").append(isRoundCorner).append(fileType).append(".cache");
		return sb.toString();
	}
}
