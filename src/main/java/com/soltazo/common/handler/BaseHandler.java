package com.soltazo.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;

/**
 * ConnectionCommon 出错时发送 what 为错误文字资源的空消息，这里把它提示出来；
 * 结果消息（what 为 0）交给子类处理。
 */
public class BaseHandler extends Handler {

	protected Context context;

	public BaseHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case R.string.server_exception:
		case R.string.client_exception:
		case R.string.connect_timeout:
		case R.string.network_invalid:
			CommonUtility.toast(context, msg.what);
			break;
		default:
			break;
		}
	}
}
