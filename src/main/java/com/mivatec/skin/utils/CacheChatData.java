/*
 * Fetches a question by id from a remote handler and turns it into two chat records: a copy of the
 * question and a greeting that names the doctor held in GlobalSettings.sUser. Both records are
 * stored in the chat cache under a key made by joining the patient uid and GlobalSettings.sUid as
 * strings. getDataByQid does this on a worker thread, broadcasts each record, then reloads the
 * cached list into the caller's array. getDataByQidReturnObject fetches on the calling thread and
 * only returns the pair. putDataToDisk builds the same pair from an already parsed response and
 * adds it to the stored conversation.
 */
package com.mivatec.skin.utils;

import android.content.Context;
import android.content.Intent;

import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.ChatActivityVer205;
import com.mivatec.skin.util.GlobalSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheChatData {
	
	HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * Returns at once; the request, recordArray updates and broadcasts all happen later on the new
	 * thread, so the caller sees recordArray change after this call.
	 */
	public void getDataByQid(Context context,final ArrayList<Object> recordArray,final int uid,final String qid, final String dataCode) {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String serverURL = "http://www.skinclinic.example/mf_test/handler.aspx"
						+ "?api=Question.Get&token="
						+ GlobalSettings.sToken
						+ "&appname="
						+ GlobalSettings.APP_NAME + "&qids=" + qid;
				HttpGet httpRequest = new HttpGet(serverURL);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					// Any status other than 200 adds no records, writes no cache and sends no
					// broadcast.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsonObject = new JSONObject(result);
						JSONArray res = jsonObject.getJSONArray("Res");
						// Only the first entry of Res is used, even though the query parameter is
						// named qids.
						JSONObject action = res.getJSONObject(0);
						
						// 标题
						JSONObject mJSONObject;  
						String greeting;	
						{
							// Rebuilding from toString gives each record its own copy of Question,
							// so the Content set on the greeting record does not change this one.
							mJSONObject = new JSONObject(action.getJSONObject("Question").toString());
							mJSONObject.put("Name",action.getJSONObject("Patient_User").get("Name"));
							mJSONObject.put("readState", false);
							mJSONObject.put("usertype", 99999);
							// Inserting at index 0 prepends, and the greeting is prepended after
							// this, so the list starts greeting, question, then any earlier
							// entries.
							recordArray.add(0,mJSONObject);
							
							Intent localIntent = new Intent("com.mivatec.skin.chating.receiver");
							localIntent.setPackage(context.getPackageName());
							// Receivers get the record as a JSON string, not the object itself.
							localIntent.putExtra("identity_key", mJSONObject.toString());
							context.sendBroadcast(localIntent);
						}
						// 【第一次回】-------------------------------------
						{	
							mJSONObject = new JSONObject(action.getJSONObject("Question").toString());
							mJSONObject.put("Name",action.getJSONObject("Patient_User").get("Name"));
							mJSONObject.put("readState", false);
							// Here usertype is the caller's dataCode string, while the question
							// record stores the int 99999.
							mJSONObject.put("usertype", dataCode);
							greeting = "患者您好，"+GlobalSettings.sUser.Name
									+ "大夫已经收到您的问题，请耐心等待解答";
							mJSONObject.put("Content", greeting);
							recordArray.add(0, mJSONObject); 
							
							Intent localIntent = new Intent("com.mivatec.skin.chating.receiver");
							localIntent.setPackage(context.getPackageName());
							localIntent.putExtra("identity_key", mJSONObject.toString());
							context.sendBroadcast(localIntent);
						}
						// The key is plain string concatenation, e.g. uid 12 and sUid "34" give
						// "1234"; the same key is read back just below.
						ChatActivityVer205.put2Cache(recordArray, "" + uid + GlobalSettings.sUid);
							
						DBUtil dbUtil = DBUtil.getInstance(context);
						// Reads back the cache just written and rebuilds recordArray from it, so
						// the caller's array ends up matching the stored data.
						ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity",  "" + uid + GlobalSettings.sUid);
						if (caches.size() > 0) {
							String datas = caches.get(0).data;
							try {
								JSONArray chatting = new JSONArray(datas);
								if (!recordArray.isEmpty()) {
									recordArray.clear();
								}
								CommonUtility.putAll(recordArray, chatting, true);
								
								Intent localIntent = new Intent("com.mivatec.skin.chat_list.receiver");
								localIntent.setPackage(context.getPackageName());
								context.sendBroadcast(localIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}  
						} 
					}
				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					// Runs on every path, including non-200 responses and caught exceptions, so
					// the client's connections are always released.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	/**
	 * Runs the request on the calling thread. Returns [greeting, question] on a 200 response, or
	 * null on another status or any caught exception; nothing is cached or broadcast.
	 */
	public ArrayList<Object> getDataByQidReturnObject(Context context,final String qid, final String dataCode) {
			final ArrayList<Object> recordArray = new ArrayList<Object>();
			final JSONObject chatting = new JSONObject();
				String serverURL = "http://www.skinclinic.example/mf_test/handler.aspx"
						+ "?api=Question.Get&token="
						+ GlobalSettings.sToken
						+ "&appname="
						+ GlobalSettings.APP_NAME + "&qids=" + qid;
				HttpGet httpRequest = new HttpGet(serverURL);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsonObject = new JSONObject(result);
						JSONArray res = jsonObject.getJSONArray("Res");
						JSONObject action = res.getJSONObject(0);
						
						// 标题
						JSONObject mJSONObject;  
						String greeting;	
						{
							mJSONObject = new JSONObject(action.getJSONObject("Question").toString());
							mJSONObject.put("Name",action.getJSONObject("Patient_User").get("Name"));
							mJSONObject.put("readState", false);
							mJSONObject.put("usertype", 99999);
							recordArray.add(0,mJSONObject);
							
						}
						// 【第一次回】-------------------------------------
						{	
							mJSONObject = new JSONObject(action.getJSONObject("Question").toString());
							mJSONObject.put("Name",action.getJSONObject("Patient_User").get("Name"));
							mJSONObject.put("readState", false);
							mJSONObject.put("usertype", dataCode);
							greeting = "患者您好，"+GlobalSettings.sUser.Name
									+ "大夫已经收到您的问题，请耐心等待解答";
							mJSONObject.put("Content", greeting);
							recordArray.add(0, mJSONObject); 
							
						}
						return recordArray;
					}
				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					httpClient.getConnectionManager().shutdown();
				}
			return null;
		}
	
	/**
	 * object must hold a Res object with a Uid field, or a JSONException skips the whole update.
	 * Unlike the fetch methods, the records copy Res itself, with no Name added from Patient_User.
	 */
	public void putDataToDisk(DBUtil dbUtil, Context context, JSONObject object){
		ArrayList<Object> recordArray = new ArrayList<Object>();
		try {
			JSONObject jsonObject = object.getJSONObject("Res");
			
			ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", jsonObject.getString("Uid") + GlobalSettings.sUid);
			// With no cache entry the list starts empty, so only the new pair is stored.
			if (caches.size() > 0) {
				String datas = caches.get(0).data;
				JSONArray chatting = new JSONArray(datas);
				CommonUtility.putAll(recordArray, chatting, true);
			}
			
			
			// 标题
			JSONObject mJSONObject;  
			String greeting;	
			{
				mJSONObject = new JSONObject(jsonObject.toString());
				mJSONObject.put("readState", false);
				mJSONObject.put("usertype", 99999);
				recordArray.add(0,mJSONObject);
				
			}
			// 【第一次回】-------------------------------------
			{	
				mJSONObject = new JSONObject(jsonObject.toString());
				mJSONObject.put("readState", false);
				// usertype is fixed to the string "2001" here instead of a dataCode argument.
				mJSONObject.put("usertype", "2001");
				greeting = "患者您好，"+GlobalSettings.sUser.Name
						+ "大夫已经收到您的问题，请耐心等待解答";
				mJSONObject.put("Content", greeting);
				recordArray.add(0, mJSONObject); 
				
			} 
			// Writes the earlier conversation with the new pair ahead of it; the broadcast that
			// follows carries no extras.
			ChatActivityVer205.put2Cache(recordArray, jsonObject.getString("Uid") + GlobalSettings.sUid);
			Intent localIntent = new Intent("com.mivatec.skin.chat_list.receiver");
			localIntent.setPackage(context.getPackageName());
			context.sendBroadcast(localIntent);
					
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			
	}
}
