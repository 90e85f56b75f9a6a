/*
 * Fetches a remote voice file and hands its local path to a Handler as the message object.
 * downloadVoice answers at once when a copy already exists on disk; otherwise it starts a
 * background thread that calls loadVoice to download, save and then post the path.
 */
package com.mivatec.skin.utils;

import android.os.Handler;
import android.os.Message;

import com.soltazo.common.connection.Net;
import com.soltazo.common.connection.remotefile.RemoteImageDownloader;
import com.soltazo.common.handler.ImageHandler;

public class RemoteVoiceDownloader {

	public static void downloadVoice(final String path,
			final ImageHandler handler) {
		// When CommonUtility.isNull rejects the path, the handler receives no message.
		if (CommonUtility.isNull(path)) {
			return;
		}
		String file = RemoteImageDownloader.getFileNameString(path, false);
		if (FilesUtil.compare(file)) {
			Message msg = Message.obtain();
			msg.obj = FilesUtil.getRootPath() + file;
			handler.sendMessage(msg);
			return;
		}
		new Thread() {

			@Override
			public void run() {
				loadVoice(path, handler);
			}
		}.start();
	}

	/**
	 * Blocks on the network and is called from the thread started in downloadVoice; any failure is
	 * only logged and no message is sent.
	 */
	public static void loadVoice(final String path, final Handler handler) {
		try {
			String file = RemoteImageDownloader.getFileNameString(path, false);
			Net net = new Net();
			byte[] data = net.downloadResource("http://files.example/mffile/session/" + path);
			FilesUtil.saveImage(file, data);
			Message m = Message.obtain();
			m.obj = FilesUtil.getRootPath() + file;
			handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
