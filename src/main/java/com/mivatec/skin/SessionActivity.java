/*
 * Shows one of two lists, chosen by the boolean extra isNotify read in onStart: the user's chat
 * sessions or stored notifications. Session rows come from RelationshipGetListTask through
 * loadData. operateSessionContent hands the JSON array to the worker Runnable doSessionData, which
 * adds unread counts and last-message text from the per-chat caches in DBUtil. It then posts the
 * rows to myHandler, whose message 0 filters them into array_session, caches them under key, sorts
 * them and redraws. On a cold start getDataFromDB shows the cached list first and then refetches;
 * notifications are read from the TipMessageVo cache and written back as read when the screen
 * stops or the right button is tapped.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.utils.CacheCommon;
import com.lidroid.xutils.BitmapUtils;
import com.mellatro.adapter.SessionAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.adapter.Ver205NotifyAdapter;
import com.mivatec.skin.net.RelationshipGetListTask;
import com.mivatec.skin.receiver.MessageReceiver;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.LastChatComparator;
import com.mivatec.skin.util.LastNotifyComparator;
import com.mivatec.skin.util.LastSessionComparator;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表
 * 
 */
public class SessionActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView list_session;

	private boolean isNotify = false;

	private DBUtil dbUtil;
	private LastSessionComparator mSort;
	private LastNotifyComparator mNotifySort;
	private Ver205NotifyAdapter notifyAdapter;
	private SessionAdapter sessionAdapter;
	/**
	 * Rows actually shown in session mode: built by message 0 from currentData, keeping only
	 * entries that pass its filter, then sorted with mSort and updated in place by
	 * noReadTabReceiver.
	 */
	private ArrayList<Object> array_session = new ArrayList<Object>();
	private ArrayList<TipMessageVo> notifyList;
	/**
	 * Unfiltered rows from the last fetch or from the cache read in getDataFromDB; changed on the
	 * main thread and copied into array_session by message 0.
	 */
	private ArrayList<Object> currentData = new ArrayList<Object>();
	/**
	 * Sent as startrsuid in loadData; every path here resets it to 0, so each request asks for the
	 * first page.
	 */
	private long mStartId = 0;
	private BitmapUtils mBitmapUtils;
	/**
	 * 0 in session mode, 1 in notification mode; it decides what item clicks, pull-to-refresh,
	 * onStop and message 0 act on.
	 */
	private int currentIndex = 0;
	private boolean isUpdateNotify = false;
	int mCurpos = 0;
	/**
	 * Latest fetched array, read once by doSessionData when a pass starts.
	 */
	private JSONArray temporaryData;
	private boolean isLoadData;
	/**
	 * Cache key for the session list, fixed from the user id current when the activity is built;
	 * getDataFromDB reads it, while onStop and message 0 write it.
	 */
	private String key = GlobalSettings.sUid + "000";
	int mBlack, mBorderColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.fragment_session_version_205);
		init();
		back.setOnClickListener(this);
		Resources mRes = getContext().getResources();
		mBorderColor = mRes.getColor(cn.weldevel.R.color.border_blue);
		mBlack = mRes.getColor(cn.weldevel.R.color.text_black);
		list_session = findViewById(cn.weldevel.R.id.ver_205_list_session, PullToRefreshListView.class);
		mSort = new LastSessionComparator();
		list_session.setOnRefreshListener(this);
		list_session.setPullLoadEnabled(false);
		list_session.setPullLoadEnabled(true);
		list_session.setOnItemClickListener(this);
		if (notifyList == null) {
			notifyList = new ArrayList<TipMessageVo>();
		}
		if (dbUtil == null)
			dbUtil = DBUtil.getInstance(getContext());
		// A chat-list broadcast refetches from the first page, a session-tab broadcast updates
		// rows in place, and the third receiver only posts message 1 to myHandler.
		IntentFilter filter = new IntentFilter("com.mivatec.skin.chat_list.receiver");
		getContext().registerReceiver(receiver, filter);
		IntentFilter noReadTab = new IntentFilter("com.mivatec.skin.session_tab.receiver");
		getContext().registerReceiver(noReadTabReceiver, noReadTab);

		IntentFilter refresh = new IntentFilter("mian_session_point");
		getContext().registerReceiver(point, refresh);

		// Marks every loaded notification read and saves that change, then redraws the list.
		this.text_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notifyAdapter != null && notifyList != null && !notifyList.isEmpty()) {
					changeNotifyListReadState();
				}
				notifyAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// The mode is re-read from the launching intent on every start, not only when the activity
		// is created.
		isNotify = getIntent().getBooleanExtra("isNotify", false);
		if (!isNotify) {// 消息会话
			MessageReceiver.noReadChat = 0;
			setNavTitle("会话");
			mBitmapUtils = new BitmapUtils(getContext());
			// Rebuilt on every start around array_session, which later steps change in place
			// before calling notifyDataSetChanged.
			sessionAdapter = new SessionAdapter((Activity) getContext(), array_session, dbUtil, mBitmapUtils);
			list_session.setAdapter(sessionAdapter);
		} else {// 跳转到通知列表
			MessageReceiver.noReadNotify = 0;
			isUpdateNotify = true;
			setNavTitle("消息通知");
			setNavRightBtn("全部已读");
			// Setting currentIndex to 1 switches clicks, onStop and message 0 to notification
			// behaviour.
			currentIndex = 1;
			getNotifyDBdata();
			if (notifyAdapter == null) {
				notifyAdapter = new Ver205NotifyAdapter((Activity) getContext(), notifyList);
			}
			list_session.setAdapter(notifyAdapter);
			if (notifyList.isEmpty()) {
				list_session.setContextEmptyType(true, 2);
			} else {
				list_session.setContextEmptyType(false, 2);
				notifyAdapter.notifyDataSetChanged();
			}
			mCurpos = 1;
		}

		if (array_session != null && !isNotify && list_session != null) {
			list_session.setContextEmptyType(false, 2);
		}

		if (!isNotify) {
			if (list_session != null && dbUtil != null) {
				// When GlobalSettings.isJieda is set, the list is refetched from the first page at
				// once and the flag is cleared, so later starts take the other branch.
				if (GlobalSettings.isJieda) {
					mStartId = 0;
					loadData();
					GlobalSettings.isJieda = false;
				} else if (array_session != null && array_session.isEmpty()) {
					list_session.setContextEmptyType(true, 0);
					startSessionByData();
				}

			} else {
				if (sessionAdapter != null) {
					sessionAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (mNotifySort == null) {
				mNotifySort = new LastNotifyComparator();
			}
			if (currentIndex == 1) {
				getNotifyDBdata();
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onStop() {
		super.onStop();
		// Clearing isLoadData lets the next doSessionData pass run even if the last one never
		// reached message 0.
		isLoadData = false;
		isUpdateNotify = false;
		// Saves the displayed, filtered rows, with their added unread counts and last messages,
		// under key so the next cold start can show them.
		if (!array_session.isEmpty()) {
			ChatActivityVer205.put2Cache(array_session, key);
		}
		// Leaving the notification list marks all of it read.
		if (currentIndex == 1) {
			changeNotifyListReadState();// 会话通知列表关闭后改变列表数据报的阅读状态
		}

		if (!isNotify) {
			MessageReceiver.noReadChat = 0;
		} else {
			MessageReceiver.noReadNotify = 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (noReadTabReceiver != null)
			CommonUtility.unRegisteReciver((Activity) getContext(), noReadTabReceiver);
		if (receiver != null)
			CommonUtility.unRegisteReciver((Activity) getContext(), receiver);
		if (point != null)
			CommonUtility.unRegisteReciver((Activity) getContext(), point);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		mStartId = 0;
	}

	/**
	 * 更新会话列表消息通知阅读状态
	 */
	private void updateNotifyData() {
		if (dbUtil == null || notifyList == null || notifyList.isEmpty()) {
			return;
		}
		// Each TipMessageVo is copied field by field into a JSONObject; an item whose put throws
		// is left out of the batch.
		ArrayList<Object> notifyDatas = new ArrayList<Object>();
		for (TipMessageVo item : notifyList) {
			JSONObject values = new JSONObject();
			try {
				values.put("mId", item.mId);
				values.put("message", item.message);
				values.put("time", item.time);
				values.put("messageType", item.messageType);
				values.put("readState", item.readState);
				values.put("title", item.title);
				values.put("cid", item.cid);
				values.put("tid", item.tid);
				values.put("rid", item.rid);
				notifyDatas.add(values);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (mNotifySort == null) {
			mNotifySort = new LastNotifyComparator();
		}
		// Writes the whole list as one batch under the TipMessageVo table name and the current
		// user id, the same pair getNotifyDBdata reads.
		dbUtil.saveOrUpdate("TipMessageVo", notifyDatas, GlobalSettings.sUid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In session mode the click position indexes array_session directly.
		if (currentIndex == 0) {// 聊天
			gotoChatActivity(position);
		} else if (currentIndex == 1) {// 消息通知
			TipMessageVo vo = (TipMessageVo) notifyAdapter.getItem(position);
			// Only these two message types open the comment screen; a click on any other
			// notification does nothing.
			if (vo.messageType == 180081 || vo.messageType == 180082) {// 评论
																		// 回复
				gotoPinglunOrHuifu(vo, vo.messageType);
				return;
			}
		}
	}

	private void gotoPinglunOrHuifu(TipMessageVo vo, int messageType) {
		Intent intent = new Intent();
		intent.setClass(getContext(), NotifyMessageCommentActivity.class);
		// dataCode carries the type as a decimal string; the first type passes tid and cid, and
		// the second also passes rid.
		intent.putExtra("dataCode", messageType + "");
		if (vo.messageType == 180081) {
			intent.putExtra("tid", vo.tid);
			intent.putExtra("cid", vo.cid);
		} else if (vo.messageType == 180082) {
			intent.putExtra("rid", vo.rid);
			intent.putExtra("cid", vo.cid);
			intent.putExtra("tid", vo.tid);
		}
		getContext().startActivity(intent);

	}

	private void gotoChatActivity(int position) {
		if (array_session != null && position > array_session.size()) {
			return;
		}
		// A position at or past the end of array_session returns without opening anything.
		if (position >= array_session.size()) {
			return;
		}
		Intent intent = new Intent(getContext(), ChatActivityVer205.class);
		try {
			Bundle bundle = new Bundle();
			// If User, QuestionSearch or RelationShip is missing from the row, JSONException is
			// thrown and caught below, so no chat screen opens for that row. Qid is read as a long
			// and passed as text.
			bundle.putString("name", ((JSONObject) array_session.get(position)).getJSONObject("User").getString("Name"));
			bundle.putString("qid", ((JSONObject) array_session.get(position)).getJSONObject("QuestionSearch").getLong("Qid") + "");
			bundle.putString("uid", ((JSONObject) array_session.get(position)).getJSONObject("User").getString("Uid"));
			bundle.putString("IS_RSAcceptMSG", ((JSONObject) array_session.get(position)).getJSONObject("RelationShip").getString("IS_RSAcceptMSG"));
			bundle.putString("patientPic", ((JSONObject) array_session.get(position)).getJSONObject("User").getString("Pic"));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down refetches only in session mode, restarting from the first page.
		if (currentIndex == 0) {
			mStartId = 0;
			loadData();
		}
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

	}

	BroadcastReceiver point = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			myHandler.sendEmptyMessage(1);
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mStartId = 0;
			loadData();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	/**
	 * Runs on a thread started by operateSessionContent; a run that begins while another pass is
	 * in progress finds isLoadData set and does nothing, so it does not process the newer
	 * temporaryData.
	 */
	Runnable doSessionData = new Runnable() {
		@Override
		public void run() {
			// isLoadData blocks a second pass while one is running; it is cleared by message 0, by
			// onStop, or when the pass fails.
			if (!isLoadData) {
				isLoadData = true;
				final JSONArray data = temporaryData;
				JSONObject obj = null;
				try {
					// This runs on a worker thread on the temporaryData taken when the pass starts;
					// currentData is only changed on the main thread.
					for (int i = 0; i < data.length(); i++) {
						obj = data.getJSONObject(i);
						// Only rows with QuestionSearch get an unread count and a last message;
						// the objects are changed in place, so data holds the enriched rows
						// afterwards.
						if (obj.has("QuestionSearch")) {
							String uid = obj.getJSONObject("User").getString("Uid");
							obj.put("unReadNum", getNoReadCount(uid));
							JSONObject result = initChatContent(uid);
							// lastContent and Last_Session_Time are overwritten only by non-empty
							// values, so server values stay when the chat cache has nothing;
							// initChatContent always supplies both keys, so getString does not
							// throw here.
							if (result.getString("content") != null && !result.getString("content").isEmpty()) {
								obj.put("lastContent", result.getString("content"));
							}
							if (result.getString("time") != null && !result.getString("time").isEmpty() && obj.has("RelationShip")) {
								obj.getJSONObject("RelationShip").put("Last_Session_Time", result.getString("time"));
							}
						}
					}
					final ArrayList<Object> rows = new ArrayList<Object>();
					for (int i = 0; i < data.length(); i++) {
						rows.add(data.get(i));
					}
					// An empty result posts nothing, so the displayed list keeps its previous
					// rows.
					if (rows.size() > 0) {
						// The copy into currentData and message 0 both happen on the main thread
						// through myHandler, so the adapter's list is only changed there.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								currentData.clear();
								currentData.addAll(rows);
								myHandler.sendEmptyMessage(0);
							}
						});
					}
				} catch (JSONException e) {
					isLoadData = false;
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on that thread's
	 * looper; only message 0 does any work.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (array_session == null)
					array_session = new ArrayList<Object>();
				// Clearing the flag here ends the doSessionData pass that posted this message.
				isLoadData = false;
				if (!array_session.isEmpty()) {
					array_session.clear();
				}

				if (array_session == null)
					array_session = new ArrayList<Object>();
				if (!array_session.isEmpty()) {
					array_session.clear();
				}

				// Each row is re-parsed from its text, so array_session holds new objects,
				// separate from those in currentData.
				for (int i = 0; i < currentData.size(); i++) {
					try {
						JSONObject item = new JSONObject(currentData.get(i).toString());
						// A row is kept only if it has QuestionSearch and either its top-level Uid
						// is 0 or its Qid is not 0, and a row that throws is skipped; for example,
						// Qid 0 with a non-zero Uid is dropped.
						if (item.has("QuestionSearch")) {
							if (Integer.valueOf(item.getString("Uid")) == 0) {
								array_session.add(item);
							} else if (item.getJSONObject("QuestionSearch").getInt("Qid") != 0) {
								array_session.add(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// The unfiltered currentData is cached here, while onStop caches the filtered
				// array_session under the same key.
				ChatActivityVer205.put2Cache(currentData, key);
				// Sorting and the session adapter apply only in session mode; the empty view is
				// set by list size in either mode.
				if (currentIndex == 0) {
					list_session.setAdapter(sessionAdapter);
					Collections.sort(array_session, mSort);
					sessionAdapter.notifyDataSetChanged();
					list_session.setContextEmptyType(false, 0);
				}

				if (array_session.isEmpty()) {
					list_session.setContextEmptyType(true, 2);
				} else {
					list_session.setContextEmptyType(false, 2);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 标记已读
	 */
	private void changeNotifyListReadState() {
		// readState 1 means read; the database write happens only if at least one item changed, so
		// a fully read list causes no write.
		boolean isChange = false;
		if (notifyList != null && !notifyList.isEmpty()) {
			for (TipMessageVo itme : notifyList) {
				if (itme.readState != 1) {
					isChange = true;
					itme.readState = 1;
				}
			}
			if (isChange) {
				updateNotifyData();
			}
		}
	}

	/**
	 * 通知读取数据
	 */
	@SuppressLint("NewApi")
	private void getNotifyDBdata() {
		if (notifyList == null) {
			notifyList = new ArrayList<TipMessageVo>();
		}
		ArrayList<CacheCommon> caches = dbUtil.queryCache("TipMessageVo", GlobalSettings.sUid);
		ArrayList<Object> tipData = new ArrayList<Object>();
		// Only the first cache row is used.
		if (caches.size() > 0) {
			String datas = caches.get(0).data;
			try {
				JSONArray arrays = new JSONArray(datas);
				CommonUtility.putAll(tipData, arrays, true);
				// A list already held is rebuilt only when the stored count differs: with 5 items
				// held and 5 stored it is kept, with 6 stored it is reloaded. A same-size cache
				// with different contents is therefore not reloaded.
				if (!notifyList.isEmpty()) {
					if (arrays.length() != notifyList.size()) {
						notifyList.clear();
						for (Object item : tipData) {
							notifyList.add(JsonUtil.convert(item.toString(), TipMessageVo.class));
						}
					}
				} else {
					for (Object item : tipData) {
						notifyList.add(JsonUtil.convert(item.toString(), TipMessageVo.class));
					}
				}
			} catch (Exception e) {
				// A parse or conversion failure stops the loop, leaving notifyList with whatever
				// items were added before it.
				e.printStackTrace();
			}

		}
		if (!notifyList.isEmpty()) {
			list_session.setContextEmptyType(false, 2);
			if (mNotifySort == null) {
				mNotifySort = new LastNotifyComparator();
			}
			// Sorted in place with LastNotifyComparator before the adapter redraws.
			Collections.sort(notifyList, mNotifySort);
			if (notifyAdapter != null)
				notifyAdapter.notifyDataSetChanged();
		} else {
			list_session.setContextEmptyType(true, 2);
		}
	}

	/**
	 * 数据库取数据
	 */
	private void startSessionByData() {
		// Only an empty list is loaded; with no cache row the empty view is shown and a network
		// fetch starts.
		if (array_session.isEmpty()) {
			if (!getDataFromDB()) {
				list_session.setContextEmptyType(true, 0);
				loadData();
			}
		}
	}

	/**
	 * 获取会话列表
	 */
	private void loadData() {
		// Nothing is requested while GlobalSettings.sUser is null.
		if (GlobalSettings.sUser != null) {
			RelationshipGetListTask.RelationshipGetListRequest req = new RelationshipGetListTask.RelationshipGetListRequest();
			req.token = GlobalSettings.sToken;
			req.pagesize = Constant.pageSize;
			req.startrsuid = mStartId;
			RelationshipGetListTask task = new RelationshipGetListTask();
			task.setRequest(req);
			task.addListener(new NetTaskListener<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse>() {

				@Override
				public void onException(
						final INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task, final Exception e) {
					// On failure the refresh indicator is stopped; an empty list shows empty type
					// 3, while a list with rows stays and a toast asks for a retry.
					list_session.doComplete();
					if (array_session.isEmpty()) {
						list_session.setContextEmptyType(true, 3);
					} else {
						toast("加载失败，点击重试");
					}
				}

				@Override
				public void onComplete(
						final INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task,
						final RelationshipGetListTask.RelationshipGetListResponse response) {
					list_session.setContextEmptyType(false, 0);
					list_session.doComplete();
					// Any ResultCode other than 200 counts as a failure, and any rows already
					// shown stay on screen.
					if (response.ResultCode != 200) {
						toast(cn.weldevel.R.string.server_unavailable);
						if (array_session.isEmpty()) {
							list_session.setContextEmptyType(true, 3);
						}
					} else {
						try {
							// Res.Users is serialised with JsonUtil and re-parsed as a JSONArray
							// so doSessionData can edit the rows as JSONObjects.
							JSONArray arr = new JSONArray(JsonUtil.convert(response.Res.Users));
							if (arr.length() > 0) {
								operateSessionContent(arr);
							} else {
								// With no users returned and nothing shown, empty type 2 is set;
								// otherwise the current rows stay.
								if (array_session.isEmpty() && response.Res.Users.isEmpty()) {
									list_session.setContextEmptyType(true, 2);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			add(task);
		}
	}

	/**
	 * 整理会话聊天数据
	 */
	protected void operateSessionContent(JSONArray arr) {
		if (temporaryData == null) {
			temporaryData = new JSONArray();
		}
		// Replaces the array the next doSessionData pass will read; the thread started here keeps
		// the per-chat database reads off the main thread.
		temporaryData = arr;
		new Thread(doSessionData).start();

	}

	/**
	 * Updates rows of array_session in place on the main thread, then resorts and redraws; any
	 * exception, including one from a row without User, aborts the update silently.
	 */
	@SuppressLint("NewApi")
	BroadcastReceiver noReadTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (GlobalSettings.sUser != null) {
					if (array_session == null) {
						return;
					}
					if (!array_session.isEmpty()) {
						String intentUid = intent.getStringExtra("uid");
						String time = intent.getStringExtra("sendTime");
						new ArrayList<Object>();
						int itemSize = array_session.size();

						// With no sendTime, every row gets a fresh unread count, and also a fresh
						// last message unless isRefresh is true; with sendTime, only the row whose
						// User.Uid equals the uid extra is updated.
						if (time == null) {// 阅读状态更新
							for (int i = 0; i < itemSize; i++) {
								JSONObject itemo = (JSONObject) array_session.get(i);
								String uid = itemo.getJSONObject("User").getString("Uid") + "";
								itemo.put("unReadNum", getNoReadCount(uid));
								if (!intent.getBooleanExtra("isRefresh", false)) {// 状态更新
									JSONObject result = initChatContent(uid);
									if (result.getString("content") != null && !result.getString("content").isEmpty()) {
										itemo.put("lastContent", result.getString("content"));
									}
									if (result.getString("time") != null && !result.getString("time").isEmpty() && itemo.has("RelationShip")) {
										itemo.getJSONObject("RelationShip").put("Last_Session_Time", result.getString("time"));
									}
								}
							}
						} else {// 时间更新
							for (int i = 0; i < itemSize; i++) {
								JSONObject itemo = (JSONObject) array_session.get(i);
								String uid = itemo.getJSONObject("User").getString("Uid") + "";
								if (uid.equals(intentUid)) {
									itemo.put("unReadNum", getNoReadCount(uid));
									JSONObject result = initChatContent(uid);
									if (result.getString("content") != null && !result.getString("content").isEmpty()) {
										itemo.put("lastContent", result.getString("content"));
									}
									if (result.getString("time") != null && !result.getString("time").isEmpty() && itemo.has("RelationShip")) {
										itemo.getJSONObject("RelationShip").put("Last_Session_Time", result.getString("time"));
									}
								}
							}
						}
						if (mSort == null) {
							mSort = new LastSessionComparator();
						}
						// Resorting after each update moves a row whose Last_Session_Time changed
						// to its new place.
						Collections.sort(array_session, mSort);
						sessionAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 获取未读数数量
	 */
	protected int getNoReadCount(String uid) {
		// Counts records whose readState is present and false, in the chat cache keyed by the
		// other user's uid followed by the current user id; for records false, true, false it
		// returns 2. A missing row or an unparsable array gives 0.
		int noRead = 0;
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", uid + GlobalSettings.sUid);
		ArrayList<Object> recordArray = new ArrayList<Object>();
		if (caches.size() > 0) {
			String datas = caches.get(0).data;
			try {
				JSONArray arrays = new JSONArray(datas);
				CommonUtility.putAll(recordArray, arrays, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!recordArray.isEmpty()) {
			for (Object object : recordArray) {
				try {
					JSONObject item = new JSONObject(object.toString());
					if (item.has("readState") && !item.getBoolean("readState")) {
						noRead++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return noRead;
	}

	/**
	 * 显示最后一条聊天信息
	 */
	protected JSONObject initChatContent(String uid) {
		// The returned object always ends up with both content and time keys, which lets callers
		// use getString on them.
		JSONObject result = new JSONObject();
		LastChatComparator lastChatComparator = new LastChatComparator();
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", uid + GlobalSettings.sUid);
		ArrayList<Object> recordArray = new ArrayList<Object>();
		if (caches.size() > 0) {
			String data = caches.get(0).data;
			try {
				JSONArray array = new JSONArray(data);
				CommonUtility.putAll(recordArray, array, true);
				// After sorting with LastChatComparator, element 0 is the record used as the last
				// message.
				Collections.sort(recordArray, lastChatComparator);
				JSONObject item = new JSONObject(recordArray.get(0).toString());
				String content = new String();
				if (item.has("Content")) {
					// Content mentioning jpg or png is shown with the picture label; a lowercase
					// content key, when present, overrides either result.
					if (item.getString("Content").contains("jpg") || item.getString("Content").contains("png")) {
						content = "[ 图片 ]";
					} else {
						content = item.getString("Content");
					}
				}

				if (item.has("content")) {
					content = item.getString("content");
				}

				// For empty text, usertype 3001, 3002 or 3004 selects a fixed notice; failing
				// that, a Pic value longer than 2 characters gives the picture label and anything
				// else gives the voice label.
				if (content.isEmpty()) {
					if (item.has("usertype")) {
						int dataCode = Integer.valueOf(item.getString("usertype"));
						if (dataCode == 3001) {
							content = "患者您好，医生向您发起随访";
						} else if (dataCode == 3002) {
							content = "患者您好，医生对您的随访已结束，祝您生活愉快";
						} else if (dataCode == 3004) {
							content = "患者您好，您本次的咨询服务已结束，感谢您的使用，祝您早日康复";
						}
					}

					if (content.isEmpty()) {
						if (item.has("Pic") && item.getString("Pic") != null && item.getString("Pic").length() > 2) {
							content = "[ 图片 ]";
						} else {
							content = "[ 语音 ]";
						}
					}
				}

				result.put("content", content);
				// CreateTime is required; if it is missing, the catch below keeps any content
				// already set and fills time with an empty string.
				result.put("time", item.getString("CreateTime"));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					result.put("content", result.optString("content"));
					result.put("time", result.optString("time"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				// With no cache row for this chat, callers show this placeholder but keep their
				// own session time, because time is empty.
				result.put("content", "暂无回话");
				result.put("time", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 从数据库读会话数据
	 */
	protected boolean getDataFromDB() {
		// Returns true as soon as a cached session row exists, even if parsing it fails, so
		// startSessionByData then skips its own fetch.
		boolean z = false;
		ArrayList<CacheCommon> caches = dbUtil.queryCache("ChatActivity", key);
		if (caches.size() > 0) {
			String datas = caches.get(0).data;
			try {
				JSONArray arrays = new JSONArray(datas);
				if (!currentData.isEmpty()) {
					currentData.clear();
				}
				CommonUtility.putAll(currentData, arrays, true);
				// A stored empty array counts as no cache, so startSessionByData fetches instead.
				if (currentData.isEmpty()) {
					return false;
				}
				JSONObject current;
				JSONObject timeJ;
				boolean isOld = false;
				// Any row with RelationShip whose Last_Session_Time is missing or fails
				// getTimeCount marks the cache as old; rows without RelationShip are not checked.
				for (Object item : currentData) {
					current = new JSONObject(item.toString());
					if (current.has("RelationShip")) {
						timeJ = current.getJSONObject("RelationShip");
						if (current.getJSONObject("RelationShip").has("Last_Session_Time")) {
							if (!getTimeCount(timeJ.getString("Last_Session_Time"))) {
								isOld = true;
							}
						} else {
							isOld = true;
						}
					}
				}
				// An old cache is not shown; the list is fetched from the first page instead.
				if (isOld) {
					mStartId = 0;
					loadData();
				} else {
					// A fresh cache is shown at once through message 0, and a network fetch
					// follows 2000 ms later to update it.
					myHandler.sendEmptyMessage(0);
					list_session.setContextEmptyType(false, 2);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							loadData();
						}
					}, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			z = true;
		}
		return z;
	}

	/**
	 * A 16-character value, such as one without seconds, returns false, and so does a 19-character
	 * value with no colon.
	 */
	private boolean getTimeCount(String time) {
		// 19 位且含 ':' 的完整日期时间格式
		if (time.indexOf(":") != -1 && time.length() == 19) {
			return true;
		}
		return false;
	}

}
