/*
 * Handler that passes a message's obj, together with the View given at construction, to an
 * ImageHandlerCallback. It then clears the callback, so each instance serves one message.
 */
package com.soltazo.common.handler;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.soltazo.common.handler.callback.ImageHandlerCallback;

public class ImageHandler extends BaseHandler {
	
	private ImageHandlerCallback mCallBack;
	
	public View view;
	
	public ImageHandler(Activity context, ImageHandlerCallback mCallBack, View view) {
		super(context);
		this.mCallBack = mCallBack;
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		mCallBack.callback(msg.obj, view);
		mCallBack = null;
	}
}
