/*
 * Downloads remote content through URLConnection in two ways. downloadResource reads it into
 * memory. doDownloadTheFile writes it to a file under external storage on a background thread and
 * reports total size, progress, completion or failure to a Handler with the codes declared at the
 * end. isNetType reports the name of the active network.
 */
package com.soltazo.common.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.soltazo.common.connection.remotefile.RemoteImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.ByteArrayBuffer;

/**
 * net connect
 * 
 * @ClassName: Net
 */
public class Net {

	/**
	 * downloadResource checks this once per chunk read; when it is true the loop stops and the
	 * bytes read so far are returned.
	 */
	private boolean isStop = false;

	public byte[] downloadResource(String url) throws ClientProtocolException,
			IOException {
		InputStream inputstream = null;
		try {
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			inputstream = conn.getInputStream();
			if (inputstream != null) {
				// The buffer starts at 1024 bytes and grows as chunks are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0;
				byte[] buff = new byte[1024];
				while (((current = inputstream.read(buff)) != -1)) {
					if (isStop)
						break;
					baf.append(buff, 0, current);
				}
				return baf.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputstream != null)
				inputstream.close();
		}

		return null;
	}

	/**
	 * 判断网络类型
	 * 
	 * @param context
	 * @return String
	 */
	public static String isNetType(Context context) {
		// With no active network the result is null. Wi-Fi gives the type name and any other
		// network gives its extra info string, which can also be null.
		if (context == null) {
			return null;
		}
		String nettype = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
		if (mobNetInfo != null) {
			if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				nettype = mobNetInfo.getTypeName();
			} else {
				nettype = mobNetInfo.getExtraInfo();
			}
		}
		return nettype;
	}

	/**
	 * 实现下载文件功能
	 * 
	 * @param context
	 * @param path 下载文件路径
	 * @param handler
	 * @param dir 保存文件路径
	 */
	public static void doDownloadTheFile(Context context, final String path,
			final Handler handler, final String dir) {
		// Runs on its own thread. All results arrive as Handler messages, and nothing is returned
		// to the caller.
		new Thread() {
			@Override
			public void run() {
				final String fileName = RemoteImageDownloader.getFileNameString(path,
						false);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					boolean fileflag = false;
					URL myURL = new URL(path);
					URLConnection conn = myURL.openConnection();
					conn.connect();
					is = conn.getInputStream();
					Message message = Message.obtain();
					message.what = PROGRESS_TOTALSIZE; // 文件总大小
					// getContentLength is -1 when the server sends no length, and the progress
					// math below uses it as well.
					message.arg1 = conn.getContentLength();
					handler.sendMessage(message);
					if (is != null) {
						// dir is joined directly to the storage root, so it needs a leading "/".
						File tmpFile = new File(Environment
								.getExternalStorageDirectory() + dir);
						if (!tmpFile.isDirectory()) {
							tmpFile.mkdirs();
						}
						int count = 0;
						String temp=fileName;
						// Cuts off anything after ".apk", so "app.apk?v=2" becomes "app.apk".
						if(fileName.indexOf(".apk")!=-1){
							temp=fileName.substring(0, fileName.indexOf(".apk")+".apk".length());							
						}
						File apkFile = new File(tmpFile.getAbsolutePath() + "/"
								+ temp);
						// An existing file is overwritten, because FileOutputStream truncates it.
						if (!apkFile.exists())
							apkFile.createNewFile();
						final String currentTempFilePath = apkFile
								.getAbsolutePath();
						try {
							fos = new FileOutputStream(apkFile);
							fileflag = true;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (fileflag) {

							byte buf[] = new byte[128];
							int process = 0;
							// count starts at length/1024/100 so the first progress message comes
							// early. For 2,048,000 bytes it starts at 20, so the first update
							// comes after 80 reads and then one every 100 reads of up to 128
							// bytes.
							count = conn.getContentLength() / 1024 / 100;
							do {
								int numread = is.read(buf);
								if (numread <= 0) {
									break;
								}
								fos.write(buf, 0, numread);
								count++;
								process += numread;
								if (count >= 100) {// 每读取100次更新一下进度条
									Message message1 = Message.obtain();
									message1.what = PROGRESS_PROCESS;
									// process is the running total of bytes written, to be
									// compared with the size sent in PROGRESS_TOTALSIZE.
									message1.arg1 = process;
									handler.sendMessage(message1);
									count = 0;
								}
							} while (true);
							Message message3 = Message.obtain();
							message3.what = PROGRESS_FINISH;
							// obj carries the absolute path of the saved file.
							message3.obj = currentTempFilePath;
							handler.sendMessage(message3);
						} else {
							// 向handler发送文件异常消息
							handler.sendEmptyMessage(FILE_EXCEPTION);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a failed connect or write, reports FILE_EXCEPTION and
					// leaves any partial file on disk.
					handler.sendEmptyMessage(FILE_EXCEPTION);
				} finally {
					// Errors while closing are ignored so that the two close calls cannot replace
					// a message already sent.
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					} catch (Exception e) {

					}
				}
			}
		}.start();
	}

	/**
	 * These what-codes are distinct so a handler can switch on them.
	 */
	public static final int PROGRESS_TOTALSIZE = 0x100;// 文件总大小
	public static final int PROGRESS_PROCESS = 0x200;// 更新progressbar的进度
	public static final int PROGRESS_FINISH = 0x300;// 下载完成
	public static final int FILE_EXCEPTION = 0x400;// 文件出现异常
}
