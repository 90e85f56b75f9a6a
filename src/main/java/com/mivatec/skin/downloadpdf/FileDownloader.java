package com.mivatec.skin.downloadpdf;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载：构造时读取文件大小，startDownload 在调用线程上等到每段都下载完，
 * 文件以链接的文件名存放在 saveDir 下。
 */
public class FileDownloader {

	/**
	 * 下载进度监听
	 */
	public interface DownloadProgressListener {
		/**
		 * @param size 已下载的字节数（累计）
		 */
		void onDownloadSize(long size);
	}

	private final String mUrl;
	private final int mThreadCount;
	private final File mSaveFile;
	private final int mFileSize;
	private long mDownloadSize;
	private volatile boolean mStop;
	private DownloadProgressListener mListener;

	public FileDownloader(Context context, String url, int threadCount, File saveDir) throws IOException {
		mUrl = url;
		mThreadCount = Math.max(1, threadCount);
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		mSaveFile = new File(saveDir, name);
		HttpURLConnection conn = open(-1, -1);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			mFileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (mFileSize <= 0) {
			throw new IOException("unknown file size " + url);
		}
	}

	public int getFileRawSize() {
		return mFileSize;
	}

	public void setDownloadProgressListener(DownloadProgressListener listener) {
		mListener = listener;
	}

	public void stopDownload() {
		mStop = true;
	}

	/**
	 * 分段下载，全部完成后返回；任一段失败或被停止则抛出异常。
	 */
	public void startDownload() throws Exception {
		RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
		file.setLength(mFileSize);
		file.close();
		int block = (mFileSize + mThreadCount - 1) / mThreadCount;
		List<Part> parts = new ArrayList<Part>();
		for (int i = 0; i < mThreadCount; i++) {
			long start = (long) i * block;
			long end = Math.min(mFileSize, start + block) - 1;
			if (start > end) {
				break;
			}
			Part part = new Part(start, end);
			parts.add(part);
			part.start();
		}
		for (Part part : parts) {
			part.join();
		}
		for (Part part : parts) {
			if (part.mError != null) {
				throw part.mError;
			}
		}
		if (mStop) {
			throw new IOException("download stopped");
		}
	}

	private HttpURLConnection open(long start, long end) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (start >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		}
		return conn;
	}

	private synchronized void append(int length) {
		mDownloadSize += length;
		if (mListener != null) {
			mListener.onDownloadSize(mDownloadSize);
		}
	}

	private class Part extends Thread {
		final long mStart;
		final long mEnd;
		Exception mError;

		Part(long start, long end) {
			mStart = start;
			mEnd = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			try {
				// 只有一段时整个文件即是这一段，不必带 Range
				boolean whole = mStart == 0 && mEnd == mFileSize - 1;
				conn = whole ? open(-1, -1) : open(mStart, mEnd);
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " " + mUrl);
				}
				if (!whole && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("range not supported " + mUrl);
				}
				out = new RandomAccessFile(mSaveFile, "rw");
				out.seek(mStart);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				long left = mEnd - mStart + 1;
				int len;
				while (left > 0 && !mStop
						&& (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
					out.write(buffer, 0, len);
					left -= len;
					append(len);
				}
				if (left > 0 && !mStop) {
					throw new IOException("connection closed early " + mUrl);
				}
			} catch (Exception e) {
				mError = e;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
