/*
 * Runs one HTTP request off the UI thread and delivers the result to a Handler. onPreExecute
 * optionally shows LoadingView. doInBackground sends the request through ConnectionCommon with the
 * first parameter map and, for the JSON type, parses the reply into a JSONObject. onPostExecute
 * puts the result, or null on any failure, into a Message for the handler and then hides the
 * loading view. By default the type is JSON and the loading view is shown.
 */
package com.soltazo.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.utils.CommonUtility;
import com.soltazo.common.widget.LoadingView;

import java.util.Map;

import org.json.JSONObject;

public class RequestTask extends AsyncTask<Map<String, Object>, Void, Object> {
	
	public static final int JSON = 1;
	/**
	 * CHAR is 2. Any dataType other than JSON returns the raw response unparsed.
	 */
	public static final int CHAR = JSON+1;
	
	private Context context;
	private String request;
	Handler handler;
	private boolean isShowDialog = true;
	private int dataType = JSON;
	
	public RequestTask(Context context, String request, Handler handler) {
		this.context = context;
		this.request = request;
		this.handler = handler;
	}
	
	public RequestTask(Context context, String request, Handler handler, boolean isShowDialog) {
		this.context = context;
		this.request = request;
		this.handler = handler;
		this.isShowDialog = isShowDialog;
	}
	
	public RequestTask(Context context, String request, Handler handler, int dataType) {
		this.context = context;
		this.request = request;
		this.handler = handler;
		this.dataType = dataType;
	}
	
	public RequestTask(Context context, String request, Handler handler, int dataType,boolean isShowDialog) {
		this.context = context;
		this.request = request;
		this.handler = handler;
		this.dataType = dataType;
		this.isShowDialog = isShowDialog;
	}

	@Override
	protected Object doInBackground(Map<String, Object>... params) {
		
		Map<String, Object> map = null;
		try {
			// Without parameters, map stays null and the request is sent with no parameter map.
			if(!CommonUtility.isNull(params) && params.length > 0){
				map = params[0];
			}
			Object obj = ConnectionCommon.getInstance().sendRequestFromHttpClient(context, request, map, handler);
			if(dataType == JSON){
				// With the JSON type, a null response returns null. A reply that is not valid JSON
				// throws, which the catch turns into a null result.
				if(!CommonUtility.isNull(obj)){
					return new JSONObject((String)obj);
				}
			}else{
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// With no handler, the result is dropped, but the loading view is still hidden below.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.obj = result;
			handler.sendMessage(message);
		}
		// Hiding uses the same flag as showing in onPreExecute, so each show has a matching hide
		// after the message is sent.
		if (isShowDialog) {
			LoadingView.hide(context);
		}
	}

	@Override
	protected void onPreExecute() {
		if (isShowDialog) {
			LoadingView.show(context);
		}
		super.onPreExecute();
	}

}
