/*
 * Handler that hands a message's obj to a HandlerCallback once. It then clears the callback, so
 * later messages are ignored.
 */
package com.soltazo.common.handler;

import android.content.Context;
import android.os.Message;

import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.CommonUtility;

public class RequestHandler extends BaseHandler {
	
	private HandlerCallback mCallBack;
	
	public RequestHandler(Context context, HandlerCallback mCallBack) {
		super(context);
		this.mCallBack = mCallBack;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A null callback is tolerated here, which makes a second message a no-op.
		if(!CommonUtility.isNull(mCallBack)){
			mCallBack.callback(msg.obj);
		}
		mCallBack = null;
	}
}
