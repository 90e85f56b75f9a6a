/*
 * Sends a message from one user, with optional pictures and files, over POST and reports 1 for
 * success and 0 for failure.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * 发送消息
 */
public class DialogSendTask extends NetTask<DialogSendTask.DialogSendRequest, DialogSendTask.DialogSendResponse> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mUrl="http://www.backend.example/mf_test/handler.aspx?api=Dialog.Send";
		mRequestMethod = "POST";
	}

	public static class DialogSendRequest extends ORequest {
		public String appname = GlobalSettings.APP_NAME; //调用客户端名
		public long uid; //发送者ID
		public String content; //消息内容
		/**
		 * Nothing in this class checks the 2M limit, so callers must keep each file under it.
		 */
		public ArrayList<File> pic; //图片 （文件类型，默认大小最大2M，具体看具体接口文件地址）
		public ArrayList<File> filePath; //文件 （文件类型，默认大小最大2M，具体看具体接口文件地址）
	}

	public static class DialogSendResponse extends OResponse {
		public int Res; //0表失败；1表成功
	}
}
