/*
 * Handles push broadcasts by their int "action" extra: 10002 registers the push client id with the
 * server, and 10001 parses a payload. A reservation payload starts a background HTTP fetch whose
 * result may post an ongoing notification through notifyreserve. Any other payload is a JSON array
 * of Key/Value entries whose "Type" code decides whether to post a notification, add a record to
 * the TipMessageVo cache, add a record to a per-conversation ChatActivity cache, and which app
 * broadcasts to send. The static unread counters are shared by every receiver instance in the
 * process, and the notification builder fields must be set up by initNotify before any notify
 * call.
 */
package com.mivatec.skin.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.CommonUtility;
import com.mivatec.skin.MyTreatmentProjectActivity;
import com.mivatec.skin.SessionActivity;
import com.mivatec.skin.extra.TreatementProjectExtra;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.DoctorReserveDetailTask;
import com.mivatec.skin.net.DoctorReserveListTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.KeyValueUtil;
import com.mivatec.skin.utils.CacheChatData;
import com.mivatec.skin.utils.DBUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
	/**
	 * Fetched lazily in onReceive; put2Cache skips saving while it is still null.
	 */
	DBUtil dbUtil;
	Context mContext;
	public NotificationManager mNotificationManager;
	/**
	 * Instance-level list that is cleared and refilled from the cache for each conversation
	 * message, so it never mixes two conversations.
	 */
	ArrayList<Object> recordArray = new ArrayList<Object>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept because notifyreserve and loadDoctor run later on a worker thread and read the
		// context from this field.
		mContext = context;
		if (dbUtil == null) {
			dbUtil = DBUtil.getInstance(context);
		}

		// Rebuilds all three notification objects if any one is missing; after initNotify all
		// three are non-null, so later broadcasts to the same instance reuse them.
		if (mNotificationManager == null || mBuilder == null
				|| pendingIntent == null) {
			initNotify(context);
		}

		Bundle bundle = intent.getExtras();
		// A missing "action" key reads as 0 and falls to the default branch, which does nothing.
		switch (bundle.getInt("action")) {

		case 10002:
			String cid = bundle.getString("clientid");
			// Registers only when an in-memory token exists and the client id is not blank; the
			// callback ignores the server's reply.
			if (GlobalSettings.sToken != null && cid != null
					&& !cid.trim().equals("")) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("token", GlobalSettings.sToken);
				param.put("api", "User.Set");
				param.put("GT_ClientID", cid);
				RequestTaskIntercept.requestIntercept(context,
						"mf_test/handler.aspx", new RequestHandler(context,
								new HandlerCallback() {

									@Override
									public void callback(Object data) {
									}

								}), false, param);

			}

			break;

		case 10001:

			// The bytes are turned into text with the platform default charset before any parsing.
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);
				// A plain substring test tells a reservation object apart from a Key/Value array;
				// the break leaves the switch, so the array path is skipped even when the
				// conversion throws.
				if (data.contains("type\":\"reserve")) {
					try {
						ReserveCode code = JsonUtil.convert(data,
								ReserveCode.class);
						// Returns at once; the network work runs on its own thread.
						requestByHttpGet(code.reserveid);

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				try {
					// Each element is an object with "Key" and "Value", which KeyValueUtil.get
					// looks up by key name.
					JSONArray array = new JSONArray(data);
					Log.i("testreceiver", "array:" + array);
					// SP中没有token或uid时，用内存中的值补上
					if (GlobalSettings.getToken(mContext) == null
							&& GlobalSettings.sToken != null) {
						GlobalSettings.setToken(mContext,
								GlobalSettings.sToken);
					}
					// The persisted uid is backfilled from memory only when the stored value is 0
					// and the memory value is not.
					if (GlobalSettings.getUserUid(mContext)==0l&&GlobalSettings.sUid!=0l) {
						GlobalSettings.setUserUid(mContext, GlobalSettings.sUid);
					}
					
					// 回执：通知服务端消息已收到
					if (GlobalSettings.getToken(mContext) != null) {
						try {
							JSONObject messageobj = KeyValueUtil.get(array,
									"id");
							String messageid = messageobj.getString("Value");
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("api", "Message.Received");
							param.put("id", messageid);
							param.put("token", GlobalSettings.getToken(mContext));
							RequestTaskIntercept
									.requestIntercept(
											context,
											"mf_test/handler.aspx",
											new RequestHandler(
													context,
													new HandlerCallback() {
														@Override
														public void callback(
																Object data) {
															if (data != null) {
																try {
																	JSONObject json = new JSONObject(
																			data.toString());
																	int ResultCode = json
																			.getInt("ResultCode");
																	if (ResultCode != 200) {
																		String ResultMessage = json
																				.getString("ResultMessage");
																		ResultMessage
																				.trim()
																				.equals("");
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														}

													}), false, param);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// The "Type" entry is required: if it cannot be read, getInt below throws and
					// the outer catch drops the rest of the message.
					JSONObject object = KeyValueUtil.get(array, "Type");

					// Copies the stored uid into memory, because the cache keys below are built
					// from GlobalSettings.sUid.
					if (GlobalSettings.getUserUid(mContext) != 0 && GlobalSettings.sUid == 0)
						GlobalSettings.sUid = GlobalSettings.getUserUid(mContext);
					
					int dataCode = object.getInt("Value");
					Log.i("testreceiver", "dataCode:" + dataCode);
					// The counter is updated before any notification text is built, so the "[n…]"
					// prefixes already include this message.
					addNoreadCount(mContext);
					// 2006:审核通过；2007:审核未通过；180082:医生回复了评论；180081:医生评论了发帖
					if (dataCode == 2004 || dataCode == 2005
							|| dataCode == 2006 || dataCode == 2007||dataCode==180082l||dataCode==180081l) {
						noReadNotify++;
						object = KeyValueUtil.get(array, "content");
						Intent Notifyintent = new Intent(context,
								SessionActivity.class);
						Notifyintent.putExtra("isNotify", true);
						Notifyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// Reusing notifyId with FLAG_UPDATE_CURRENT replaces the previous pending
						// intent's extras, and notify below replaces the previous notification, so
						// only one is shown.
						pendingIntent = PendingIntent.getActivity(context,
								notifyId, Notifyintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						
						// Community codes build their text from the "doctorname" entry and set no
						// ticker, so the builder keeps whatever ticker an earlier message set;
						// other codes use the "content" value as both ticker and text.
						if(dataCode==180082L||dataCode==180081l){
							String smiaomiline=null;
							if(dataCode==180082L){
								smiaomiline="\u793e\u533a\u6d88\u606f\u2014\u2014"+KeyValueUtil.get(array, "doctorname").getString("Value")+" "+"\u533b\u751f\u5bf9\u4f60\u7684\u8bc4\u8bba\u505a\u51fa\u4e86\u56de\u590d\uff0c\u8bf7\u70b9\u51fb\u67e5\u770b";
							}else if(dataCode==180081l){
								smiaomiline="\u793e\u533a\u6d88\u606f\u2014\u2014"+KeyValueUtil.get(array, "doctorname").getString("Value")+"\u533b\u751f\u5bf9\u4f60\u7684\u53d1\u5e16\u505a\u51fa\u4e86\u8bc4\u8bba\uff0c\u8bf7\u70b9\u51fb\u67e5\u770b";
							}
							mBuilder.setContentIntent(pendingIntent)
									.setContentTitle("\u76ae\u80a4\u79d1\u533b\u751f")
									.setContentText(smiaomiline)
									.setAutoCancel(true);
						}else{
							mBuilder.setContentIntent(pendingIntent)
							.setTicker(object.getString("Value"))
							.setContentTitle("\u76ae\u80a4\u79d1\u533b\u751f")
							.setContentText(getNoReadContent(object))
							.setAutoCancel(true);
						}
						
						// Review results are also broadcast, with the boolean extra true for 2006
						// and false for 2007.
						if (dataCode == 2006 || dataCode == 2007) {
							
							new Intent(context, GlobalSettings.getActivity4Navigate(context));
							Intent shenhe = new Intent();
							shenhe.setAction("com.pifu.skin.shenhe.receiver");
							if (dataCode == 2006) {
								shenhe.putExtra("shenhe", true);
							}else if (dataCode == 2007) {
								shenhe.putExtra("shenhe", false);
							}
							context.sendBroadcast(shenhe);
						
						}

						mBuilder.setContentIntent(pendingIntent).setAutoCancel(
								true);
						mNotificationManager.notify(notifyId,
								mBuilder.build());

					}
					
					// 通知消息存入TipMessageVo缓存
					if (dataCode == 2004 || dataCode == 2005
							|| dataCode == 2006 || dataCode == 2007||dataCode==180082L||dataCode==180081l) {
						// Builds one tip record; the fields differ between the community codes and
						// the 200x codes.
						JSONObject jsonObject = new JSONObject();
						if(dataCode==180082L||dataCode==180081l){
							if (KeyValueUtil.get(array, "id")!=null) {
								jsonObject.put("mId",
										KeyValueUtil.get(array, "id").getString("Value"));
							}
							if (KeyValueUtil.get(array, "rid")!=null) {
							jsonObject.put("rid",
									KeyValueUtil.get(array, "rid").getLong("Value"));
							}
							if (KeyValueUtil.get(array, "cid")!=null) {
								jsonObject.put("cid",
										KeyValueUtil.get(array, "cid").getLong("Value"));
							}
							jsonObject.put("messagetype",
									dataCode);
							// "tid" is read without a null check, so a community message lacking
							// it throws and is neither cached nor broadcast further.
							jsonObject.put("tid",
									KeyValueUtil.get(array, "tid").getLong("Value"));
							String shequline=null;
							if(dataCode==180082L){
								shequline="\u793e\u533a\u6d88\u606f\u2014\u2014"+KeyValueUtil.get(array, "doctorname").getString("Value")+" "+"\u533b\u751f\u5bf9\u4f60\u7684\u8bc4\u8bba\u505a\u51fa\u4e86\u56de\u590d\uff0c\u8bf7\u70b9\u51fb\u67e5\u770b";
							}else if(dataCode==180081l){
								shequline="\u793e\u533a\u6d88\u606f\u2014\u2014"+KeyValueUtil.get(array, "doctorname").getString("Value")+"\u533b\u751f\u5bf9\u4f60\u7684\u53d1\u5e16\u505a\u51fa\u4e86\u8bc4\u8bba\uff0c\u8bf7\u70b9\u51fb\u67e5\u770b";
							}


							jsonObject.put("message",
									shequline);
						}else{
							// The "message" key is written again below from the "Title" entry, so
							// the stored text is the title and "Title" must be present.
							jsonObject.put("message",
									object.getString("Value"));
							if (KeyValueUtil.get(array, "question.qid")!=null) {
								jsonObject.put("mId",
										KeyValueUtil.get(array, "question.qid").getString("Value"));
							}else{
								// Records without a question id get an empty mId.
								jsonObject.put("mId","");
							}
							jsonObject.put("message",
									KeyValueUtil.get(array, "Title").getString("Value"));
						}
						// Every record gets the receive time, the code under "messageType" and
						// readState 0.
						JsonDate jsonDate = new JsonDate();
						jsonDate.setTime(System.currentTimeMillis());
						jsonObject.put("time", jsonDate.toString());
						jsonObject.put("messageType", dataCode);
						jsonObject.put("readState", 0);
						
						// The tip list is stored under the current uid; the existing list is
						// parsed and the new record appended at the end. If the stored text fails
						// to parse, the record is not appended and the list saved is whatever was
						// collected before the failure.
						ArrayList<CacheCommon> caches = dbUtil.queryCache(
								"TipMessageVo", GlobalSettings.sUid);
						ArrayList<Object> ms = new ArrayList<Object>();
						if (caches.size() > 0) {

							String data1 = caches.get(0).data;
							try {
								JSONArray arrays = new JSONArray(data1);
								CommonUtility.putAll(ms, arrays, true);
								ms.add(jsonObject);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ms.add(jsonObject);
						}
						dbUtil.saveOrUpdate("TipMessageVo", ms,
								GlobalSettings.sUid);
						// Both broadcasts go out after the save, so receivers that reload the
						// cache see the new record.
						Intent intent0 = new Intent();
						Intent intent6 = new Intent();
						intent0.setAction("com.mivatec.skin.myinfo.receiver");
						intent0.putExtra("show", true);
						intent6.setAction("com.mivatec.skin.myinfo_item.receiver");
						context.sendBroadcast(intent0);
						context.sendBroadcast(intent6);
					}
					// 会话消息：更新聊天缓存并通知相关界面
					if (dataCode == 3000 || 
							dataCode == 2004 || dataCode == 3001
							|| dataCode==3002 || dataCode == 2003
							|| dataCode == 2001 || dataCode == 3004
							|| dataCode == 3999) {
						// Code 2004 also counts as a notification above, so one 2004 message
						// updates both caches and both counters.
						noReadChat++;
						if (dbUtil == null) {
							dbUtil = DBUtil.getInstance(context);
						}
						// Clearing first keeps records from an earlier conversation out of this
						// one's cache.
						recordArray.clear();
						// The peer uid comes from "sender.uid" for 3000, "receiver.uid" for 3999
						// and "patient.uid" otherwise; the cache key joins it to the own uid as
						// text, so peer 25 and own uid 7 give "257".
						int doctorUid = 0;
						if (dataCode == 3000) {
							object = KeyValueUtil.get(array, "sender.uid");
							doctorUid = object.getInt("Value");
						} else if (dataCode == 3999) {
							object = KeyValueUtil.get(array, "receiver.uid");
							doctorUid = object.getInt("Value");
						}else {
							object = KeyValueUtil.get(array, "patient.uid");
							doctorUid = object.getInt("Value");
						}
						
						ArrayList<CacheCommon> caches = dbUtil.queryCache(
								"ChatActivity", "" + doctorUid + GlobalSettings.sUid);
						if (caches.size() > 0) {
							String data1 = caches.get(0).data;
							try {
								JSONArray arrays = new JSONArray(data1);
								CommonUtility.putAll(recordArray, arrays, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						Log.i("testreceiver", "xxxxxxx");
						// For these codes the "content" value is itself a JSON string whose
						// "Content" field holds the text shown in the notification.
						if (dataCode == 3000||dataCode==3999) {
							JSONObject msg = new JSONObject();
							String content = KeyValueUtil.get(array, "content").getString("Value");
							String imgpath = null;
							if (dataCode == 3000||dataCode==3999) {
								JSONObject imgObj = new JSONObject(content);
								imgpath = imgObj.getString("Content");
							}
							// An empty Content is replaced by one of two fixed labels depending on
							// whether "FilePath" is non-empty; without "FilePath" the text stays
							// empty.
							if (imgpath != null && imgpath.isEmpty()) {
								JSONObject notiy=new JSONObject(KeyValueUtil.get(array, "content").getString("Value"));
								if (notiy.has("FilePath")) {
									String voice_path = notiy.getString("FilePath");
									if (voice_path != null && !voice_path.isEmpty()) {
										imgpath = "\u8bed\u97f3";
									}else {
										imgpath = "\u56fe\u7247";
									}
								}
							}
							// With noReadCount 3 the text becomes "[3", a fixed unit word, "]" and
							// then the message text.
							if (noReadCount > 1) {
								imgpath = "[" + noReadCount + "\u6761]" + imgpath;
							}
							// 拼接跳转链接
							Intent notificationintent = new Intent(context,
									SessionActivity.class);
							notificationintent.putExtra("isNotify", false);
							notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							// Unlike the tip notification, this intent carries isNotify false; it
							// also reuses notifyId, so it replaces any tip notification currently
							// shown.
							pendingIntent = PendingIntent.getActivity(context,
									notifyId, notificationintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

							mBuilder.setContentIntent(pendingIntent).setTicker("\u60a8\u6536\u5230\u65b0\u7684\u4f1a\u8bdd")
									.setContentTitle("\u6536\u5230\u65b0\u7684\u4f1a\u8bdd").setContentText(imgpath);

							mBuilder.setContentIntent(pendingIntent).setAutoCancel(
									true);
							mNotificationManager.notify(notifyId,
									mBuilder.build());
						}

						
						// Codes 2001 and 2004 are merged into the cache by question id through
						// CacheChatData; the others add one record at the front of the
						// conversation list.
						if (dataCode != 2001 && dataCode != 2004) {
							if ((dataCode == 3000||dataCode==3999)
									|| dataCode == 3004) {
								Log.i("testreceiver", "ooooo");
								// 3004 takes its record body from the "Title" entry instead of
								// "content".
								if (dataCode != 3004)
									object = new JSONObject(KeyValueUtil.get(
										array, "content").getString("Value"));
								else {
									object = new JSONObject(KeyValueUtil.get(
											array, "Title").getString("Value"));
								}
								Log.i("testreceiver", "bbbbb");
								// Each new record starts unread and keeps its code under
								// "usertype".
								object.put("readState", false);
								object.put("usertype", dataCode);

								// 带语音文件的消息标记为未点击
								if (object.has("FilePath")) {
									String voice_path = object.getString("FilePath");
									if (voice_path != null && !voice_path.isEmpty()) {
										// A record with a non-empty voice file is marked as not
										// yet played.
										object.put("onClick", 0);
									}
								}

							} else {
								// Codes 3001, 3002 and 2003 are flattened from the whole array;
								// the helper returns null on failure.
								object = getJsonObjectFromJsonArray(array,
										dataCode);
							}
							// Newest record goes first at index 0, and the whole list is then
							// saved under the conversation key.
							recordArray.add(0, object);
							put2Cache(recordArray, "" + doctorUid + GlobalSettings.sUid);
						}else {
							CacheChatData cacheChatData = new CacheChatData();
							// Needs the "question.qid" entry; a missing one throws and ends
							// processing in the outer catch.
							cacheChatData.getDataByQid(mContext, recordArray, doctorUid, KeyValueUtil.get(array, "question.qid").getString("Value"), ""+dataCode);
							Intent intent01 = new Intent(
									"com.mivatec.skin.chat_list.receiver");
							context.sendBroadcast(intent01);
						}
						
						// For 3000/3999 the receiver gets the raw array as JSON; for other codes
						// it gets the built record, and 2001/2004 get no extra.
						Intent intent2 = new Intent(
								"com.mivatec.skin.chating.receiver");

						if (dataCode == 3000||dataCode==3999) {
							intent2.putExtra("identity_key",
									JsonUtil.convert(array));
						}
						else if (dataCode != 2001 && dataCode != 2004
								&& object != null)
							intent2.putExtra("identity_key", object
									.toString());
						context.sendBroadcast(intent2);

						Intent intent1 = new Intent(
								"com.mivatec.skin.session_tab.receiver");

						// uid
						intent1.putExtra("uid", "" + doctorUid);

						// sendTime comes from the array's "pushtime" entry for 3000/3999, or else
						// from the record's "pushtime" or "CreateTime" field if present.
						if (dataCode == 3000||dataCode==3999) {
							intent1.putExtra("sendTime",
									KeyValueUtil.get(array, "pushtime")
											.getString("Value"));
						} else if (object != null) {
							if (object.has("pushtime"))
								intent1.putExtra("sendTime", 
										object.getString("pushtime"));
							else if (object.has("CreateTime"))
								intent1.putExtra("sendTime", 
										object.getString("CreateTime"));
						}
						intent1.putExtra("dataCode",
								dataCode);
						Log.i("testreceiver", "send.dataCode:" + dataCode);
					
						context.sendBroadcast(intent1);
					}
					// These codes also trigger the badge-point refresh.
					if (dataCode == 2001||dataCode==2004||dataCode==2005||dataCode==2006||dataCode==2007||dataCode==3000||dataCode==3999||dataCode==180082L||dataCode==180081l) {
						Intent pointIntent = new Intent();
						pointIntent.setAction("mian_session_point");
						context.sendBroadcast(pointIntent);
					}
					
					// Every code except 3000 and 3002 asks the chat list to refresh; 2001 and 2004
					// already sent this once above, so they send it twice.
					if (dataCode != 3000&&dataCode!=3002) {
						Intent intent1 = new Intent(
								"com.mivatec.skin.chat_list.receiver");
						context.sendBroadcast(intent1);
					}
					// Sent for every message that reaches this point without an exception.
					Intent noReadIntent = new Intent(
							"HomePageFragment.noRead");
					context.sendBroadcast(noReadIntent);

				} catch (Exception e) {
					// Any failure ends handling of this message; broadcasts and notifications
					// already sent stay in effect.
					Log.i("testreceiver", "receiver.e:" + e.toString());
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 将JSONObject中CreateTime（没有时取pushtime）的时间提前一分钟，写回CreateTime
	 * @param object
	 * @return
	 */
	public static JSONObject ziDongxiugaishijian(JSONObject object) {
		// Works on the given object in place; for example a CreateTime of 12:00:30 becomes
		// 11:59:30. A value that fails to parse is ignored and the object comes back unchanged.
		try {
			SimpleDateFormat timerFormat;// 时间格式
			timerFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (object.has("CreateTime")) {
				Date date = timerFormat.parse(object.getString("CreateTime"));
				Date xiugai = new Date(date.getTime() - 60000);
				object.put("CreateTime", timerFormat.format(xiugai));
			} else if (object.has("pushtime")) {
				Date date = timerFormat.parse(object.getString("pushtime"));
				Date xiugai = new Date(date.getTime() - 60000);
				object.put("CreateTime", timerFormat.format(xiugai));		
			}
		} catch (Exception e) {
		}
		return object;
	}
	/**
	 * Static counters are shared by all receiver instances in the process; noReadCount goes back
	 * to 0 only in addNoreadCount.
	 */
	public static int noReadCount = 0;
	public static int noReadChat = 0;
	public static int noReadNotify=0;

	/**
	 * 获取通知内容，未读数大于1时加上条数前缀
	 * 
	 * @param object
	 * @return
	 */
	private String getNoReadContent(JSONObject object) {
		// Returns an empty string if the object has no readable "Value".
		String content = new String();
		try {
			if (noReadCount > 1) {
				content = "[" + noReadCount + "\u6761]" + object.getString("Value");
			} else {
				content = object.getString("Value");
			}

		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * 本应用位于栈顶时noReadCount清空，反之加1
	 * 
	 * @param context
	 */	
	private void addNoreadCount(Context context) {

		// Passes the app's package name, which isTopActivity compares with the package of the top
		// task's top activity.
		if (!isTopActivity(context.getApplicationInfo().packageName, context))
			noReadCount++;
		else
			noReadCount = 0;
	}

	/**
	 * One builder is reused for every notification, so any field not overwritten keeps the value
	 * from the previous message.
	 */
	NotificationCompat.Builder mBuilder;
	PendingIntent pendingIntent;
	Notification messageNotification;
	/**
	 * Used both as the notification id and as the pending intent request code, so each new
	 * notification replaces the last.
	 */
	public static int notifyId;

	/**
	 * 初始化Notification通知默认参数
	 * 
	 * @param context
	 */
	private void initNotify(Context context) {
		// The title and text set here are placeholders that each message overwrites before notify;
		// vibration is the only default enabled.
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);

		Intent notificationintent = new Intent(context,
				GlobalSettings.getActivity4Navigate(context));
		notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, notifyId,
				notificationintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentTitle("\u6d4b\u8bd5\u6807\u9898")
				.setContentText("\u6d4b\u8bd5\u5185\u5bb9")
				
		.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true);
	}

	/**
	 * Parses the cached conversation list under the given key and discards the result; a parse
	 * failure is only logged.
	 */
	private void testgetCache(String messageid) {
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity",
				messageid);
		if (caches.size() > 0) {

			String data1 = caches.get(0).data;
			try {
				new JSONArray(data1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Reads mDetail, so it must run after requestByHttpGet has set it; the notification is
	 * insistent and ongoing, and it uses the fixed id 1, separate from notifyId.
	 */
	public void notifyreserve() {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "\u60a8\u9884\u7ea6\u9879\u76ee(" + mDetail.name + ")" + mDetail.status;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_INSISTENT;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		CharSequence contentTitle = tickerText;

		Intent notificationIntent = new Intent(mContext,
				MyTreatmentProjectActivity.class);

		// Copies the detail fields into a list-item object, the type the extra carries to
		// MyTreatmentProjectActivity.
		DoctorReserveListTask.DoctorReserveItem obj = new DoctorReserveListTask.DoctorReserveItem();
		obj.id = mDetail.id;
		obj.hospital = mDetail.hospital;
		obj.name = mDetail.name;
		obj.status = mDetail.status;
		obj.discount_price = mDetail.discount_price;
		obj.reserve_no = mDetail.reserve_no;
		obj.url = mDetail.url;

		TreatementProjectExtra bindData = new TreatementProjectExtra();
		bindData.setUser(obj);
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.treatment_notify);
		remoteView.setTextViewText(R.id.title, tickerText);
		// The notification is posted only when the extra was written into the intent.
		if (bindData.putTo(notificationIntent)) {
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(mContext, contentTitle, "",
					contentIntent);
			mNotificationManager.notify(1, notification);
		}

	}

	/**
	 * 将收到的Key/Value数组转为一个JSONObject，并加入读取标识
	 * 
	 * @param array
	 * @param dataCode
	 * @return 转换后的对象，出错时为null
	 */
	private JSONObject getJsonObjectFromJsonArray(JSONArray array, int dataCode) {

		// Flattens every Key/Value pair into one object, storing all values as strings; a repeated
		// key keeps its last value.
		JSONObject temp = new JSONObject();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				temp.put(obj.getString("Key"), obj.getString("Value"));
			}
			temp.put("readState", false);
			temp.put("usertype", dataCode);
			// "doctor.uid" is required; if it cannot be read the whole result becomes null.
			temp.put("Uid", KeyValueUtil.get(array, "doctor.uid").getInt(
					"Value"));
		} catch (Exception e) {
			e.printStackTrace();
			temp = null;
		}
		return temp;
	}
	

	/**
	 * Target type for the reservation payload, mapped from its JSON fields by JsonUtil.convert.
	 */
	public static class ReserveCode implements INoProguard {
		public int reserveid;
		public String type;
		public String status;
	}

	/**
	 * Starts a new thread for each call; on a 200 reply with a non-blank body it keeps the first
	 * detail item in mDetail and, by its status text, either loads the doctor (which then
	 * notifies), notifies directly, or does nothing.
	 */
	public void requestByHttpGet(int activityId) {
		final int id = activityId;
		Thread thread = new Thread() {
			public void run() {
				String path = "http://www.clinic-service.example/Client/DoctorReserve/reserveInfo/"
						+ "reserveid/" + id;
				HttpGet httpGet = new HttpGet(path);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResp = httpClient.execute(httpGet);
					int statusCode = httpResp.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						String result = EntityUtils.toString(
								httpResp.getEntity(), "UTF-8");
						if (result != null && !result.trim().equals("")) {
							DoctorReserveDetailTask.DoctorReserveDetailResponse items = JsonUtil
									.convert(result,
											DoctorReserveDetailTask.DoctorReserveDetailResponse.class);
							if (items != null && items.size() > 0) {
								mDetail = items.get(0);

								if (mDetail.status.equals("\u5df2\u6d88\u8d39")) {
									loadDoctor("" + mDetail.doctor_id);
								} else if (mDetail.status.equals("\u5df2\u786e\u8ba4")) {
									notifyreserve();
								} else if (mDetail.status.contains("\u53d6\u6d88")) {
									notifyreserve();
								}

							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager frees the client whatever the outcome.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();

	}

	User mUser;
	DoctorReserveDetailTask.DoctorReserveDetail mDetail;

	/**
	 * Runs on the caller's thread, here the worker thread from requestByHttpGet; only a 200 reply
	 * with a non-blank body stores mUser and posts the reservation notification.
	 */
	public void loadDoctor(String did) {

		String path = "http://www.skin-service.example/mf_test/handler.aspx?api=User.Get&appname="
				+ GlobalSettings.APP_NAME + "&uids=" + did;
		HttpGet httpGet = new HttpGet(path);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResp = httpClient.execute(httpGet);
			int statusCode = httpResp.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String result = EntityUtils.toString(httpResp.getEntity(),
						"UTF-8");
				if (result != null && !result.trim().equals("")) {
					mUser = JsonUtil.convert(result, User.class);
					notifyreserve();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

	}

	public void put2Cache(ArrayList<Object> messages, String messageid) {
		// Empty or null lists are never saved, so an existing cache entry is not overwritten with
		// nothing.
		if (CommonUtility.isNull(messages) || messages.size() <= 0) {
			return;
		}
		if (dbUtil != null) {
			dbUtil.saveOrUpdate("ChatActivity", messages, messageid);
		}
	}
	
	/**
	 * Looks only at the single most recent task and returns false when none is reported.
	 */
	private boolean isTopActivity(String className, Context context) {

		boolean isTop = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);

		if (rti.size() > 0 && className.equals(rti.get(0).topActivity.getPackageName())) {

			isTop = true;

		}

		return isTop;

	}
}
