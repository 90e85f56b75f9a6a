/*
 * Shows two pull-to-refresh lists of information items, a latest list and a collection list, which
 * share one adapter and one list view. onResume restores both lists from JSON cached in shared
 * preferences and then, through the handler, calls loaddata for the tab that mType selects.
 * loaddata points mCurrentInformations and mCurrentString at the active list and its cache key.
 * Its listener merges the response by IID, advances that tab's start id and rewrites the cache.
 * Tab clicks swap the adapter's data, and pull-down resets the active start id to zero so that the
 * next response replaces the list instead of extending it.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.InformationAdapter;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.InformationGetListTask.Information;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListRequest;
import com.mivatec.skin.net.InformationGetListTask.InformationGetListResponse;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 资讯界面
public class InformationActivity extends BasicActivity implements OnRefreshListener<ListView>, OnItemClickListener,
		OnClickListener {
	TextView mLatestInformation;
	TextView mCollectionInformation;
	InformationAdapter mAdapter;
	PullToRefreshListView mListView;
	/**
	 * Keys in mDefaultSp under which each list is cached as a JSON array, written by the loaddata
	 * listener and read back in onResume.
	 */
	public static String LATEST_INFORMATION = "lates_information_fordoctor";
	public static String COLLECTION_INFORMATION = "collection_information_fordoctor";
	public ArrayList<Information> mInformations = new ArrayList<Information>();
	public ArrayList<Information> mCollectionInformations = new ArrayList<Information>();
	// 用来记录选中的内容是最新资讯还是收藏的资讯
	int mType = 0;
	int mBorderColor;
	int mBlack;
	/**
	 * IID of the last item in the latest list, sent as startid for the next page; zero requests
	 * the first page and makes the response clear the list first.
	 */
	long mStartId;
	/**
	 * Same paging cursor for the collection list, kept separately so each tab pages on its own.
	 */
	long mCollectionStartId;
	/**
	 * Tab currently shown (0 latest, 1 collection); onClick ignores a click on the tab already
	 * shown, so clicking latest at start does nothing.
	 */
	int mCurpos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		init();
		setNavTitle("资讯");

		mListView = findViewById(R.id.list, PullToRefreshListView.class);
		mAdapter = new InformationAdapter();
		mAdapter.setType3(true);
		mAdapter.setDataProvider(mInformations);
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnabled(true);
		mListView.setPullRefreshEnabled(true);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		
		mLatestInformation = findViewById(R.id.latest_information, TextView.class);
		mCollectionInformation = findViewById(R.id.collection_information,TextView.class);
		
		findViewById(R.id.latest_information_parent, LinearLayout.class).setOnClickListener(this);
		findViewById(R.id.collection_information_parent,LinearLayout.class).setOnClickListener(this);
		// 更新资讯的颜色
		Resources mRes = getContext().getResources();
		mBorderColor = mRes.getColor(R.color.border_blue);
		mBlack = mRes.getColor(R.color.text_black);
	}
	@Override
	public void onResume() {
		super.onResume();
		// getCacheData posts message 1, which runs loaddata only after onResume returns, so the
		// collection cache is also loaded by the time the request is built.
		getCacheData();
		getCollectionCahceData();
	}

	/**
	 * The latest list is cleared only after the cached string parses as a JSON array, so a blank
	 * cache leaves the current entries in place.
	 */
	private void getCacheData() {
		String tmp = mDefaultSp.getString(LATEST_INFORMATION, "");
		if (!tmp.trim().equals("")) {
			try {
				JSONArray array = new JSONArray(tmp);
				int size = array.length();
				mInformations.clear();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					Information inform = JsonUtil.convert(obj.toString(), Information.class);
					mInformations.add(inform);
				}
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sent even when the cache is blank or fails to parse, so every resume is followed by a
		// network load.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Unlike the latest list, this list is cleared first, so a blank cache empties it; the view is
	 * refreshed only if the collection tab is showing.
	 */
	private void getCollectionCahceData() {
		mCollectionInformations.clear();
		String tmp = mDefaultSp.getString(COLLECTION_INFORMATION, "");
		if (!tmp.trim().equals("")) {
			try {
				JSONArray array = new JSONArray(tmp);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					Information inform = JsonUtil.convert(obj.toString(), Information.class);
					mCollectionInformations.add(inform);
				}
				if(mType==1){
					mHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Clears the owner's network queue before queuing this request, and picks the list, cache key
	 * and start id from mType.
	 */
	private void loaddata() {
		((INetQueueOwner) getContext()).getNetQueue().clear();
		InformationGetListTask task = new InformationGetListTask();
		InformationGetListRequest req = new InformationGetListRequest();
		req.pagesize = Constant.pageSize;
		req.type = 3;
		req.token = GlobalSettings.sToken;
		if (mType == 0) {
			task.setColltion(false);
			mCurrentInformations = mInformations;
			mCurrentString = LATEST_INFORMATION;
			req.startid = mStartId;
		} else {
			task.setColltion(true);
			mCurrentInformations = mCollectionInformations;
			mCurrentString = COLLECTION_INFORMATION;
			req.startid = mCollectionStartId;
		}
		if(mCurrentInformations.size()==0){
			mListView.setContextEmptyType(true, 0);
		}else{
			mListView.setContextEmptyType(false, 0);
		}
		task.setRequest(req);
		task.addListener(new NetTaskListener<InformationGetListRequest, InformationGetListResponse>() {
			@Override
			public void onException(INetTask<InformationGetListRequest, InformationGetListResponse> task, Exception e) {
				e.printStackTrace();
				mListView.doComplete();
				if(mCurrentInformations.size()==0){
					mListView.setContextEmptyType(true, 3);
				}else{
					mListView.setContextEmptyType(false, 0);
				}
			}

			@Override
			public void onComplete(INetTask<InformationGetListRequest, InformationGetListResponse> task,
					InformationGetListResponse response) {
				mListView.doComplete();
				if (response != null && response.ResultCode == 200) {
					// Reads mType and the start id when the response arrives; a zero start id
					// means a refresh, so old items are dropped before merging.
					if ((mType == 0 ? mStartId : mCollectionStartId) == 0) {
						mCurrentInformations.clear();
						mAdapter.notifyDataSetChanged();
					}
					// Merging by IID keeps an item that appears in both pages from being shown
					// twice.
					addInformation(mCurrentInformations, response.Res.Informations);
					if(mCurrentInformations!=null&&mCurrentInformations.size()>0){
						mAdapter.setDataProvider(mCurrentInformations);
						mAdapter.notifyDataSetChanged();
						int size = mCurrentInformations.size();
						if (mType == 0) {
							// The cursor is the IID of the last element of the merged list: with
							// [10, 9] and a response [9, 8], 9 is replaced in place and 8
							// appended, giving [10, 9, 8] and a start id of 8.
							mStartId = mCurrentInformations.get(size - 1).IID;
						} else {
							mCollectionStartId = mCurrentInformations.get(size - 1).IID;
						}
						// 缓存数据到本地
						try {
							if (mType == 0) {
								// Stores the whole merged list, not just this page, so the next
								// onResume restores everything loaded so far.
								mDefaultEditor.putString(mCurrentString, JsonUtil.convert(mCurrentInformations)).apply();
							} else {
								mDefaultEditor.putString(mCurrentString, JsonUtil.convert(mCurrentInformations)).apply();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}

				if (mCurrentInformations == null || mCurrentInformations.size() == 0) {
					mListView.setContextEmptyType(true, 2);
				} else {
					mListView.setContextEmptyType(false, 2);
				}
			}
		});
		add(task);
	}

	/**
	 * For each new item, scans the existing list comparing IIDs as strings; a match is overwritten
	 * at its current position, otherwise the item is appended, so order is kept and a repeated IID
	 * within one response leaves only its last copy.
	 */
	private void addInformation(ArrayList<Information> addparent, ArrayList<Information> information) {
		for (Information info : information) {
			boolean has = false;
			for (Information infoitem : addparent) {
				if ((infoitem.IID + "").equals(info.IID + "")) {
					has = true;
					int index = addparent.indexOf(infoitem);
					addparent.set(index, info);
					break;
				}
			}
			if (!has) {
				addparent.add(info);
			}
		}
	}
	// 缓存数据，各自分页
	ArrayList<Information> mCurrentInformations;
	/**
	 * Cache key matching mCurrentInformations; both are set together in loaddata.
	 */
	String mCurrentString;
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		((INetQueueOwner) getContext()).getNetQueue().clear();
		if (id == R.id.latest_information_parent) {
			// Switches only from the other tab; it reloads only when the latest list is empty,
			// otherwise it shows what is already in memory.
			if(mCurpos!=0){
				mCurrentInformations = mInformations;
				mLatestInformation.setTextColor(mBorderColor);
				mCollectionInformation.setTextColor(mBlack);
				mLatestInformation.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
				mCollectionInformation.setBackgroundResource(R.color.transparent);
				mType = 0;
				mAdapter.setDataProvider(mInformations);
				mAdapter.notifyDataSetChanged();
				mType = 0;
				if (mInformations.size() == 0) {
					loaddata();
				} else {
					mListView.setContextEmptyType(false, 2);
				}
				mCurpos = 0;
			}
		} else if (id == R.id.collection_information_parent) {
			// 如果没有登录，那么就跳转到登录页面
			if(mCurpos!=1){
				// Without a token or user it opens login and leaves mCurpos and mType unchanged,
				// so clicking the tab again after logging in performs the switch.
				if (GlobalSettings.sToken == null || GlobalSettings.sUser == null) {
					startActivity(new Intent(getContext(), LoginActivity.class));
				} else {
					mCurrentInformations = mCollectionInformations;
					mLatestInformation.setTextColor(mBlack);
					mCollectionInformation.setTextColor(mBorderColor);
					mLatestInformation.setBackgroundResource(R.color.transparent);
					mCollectionInformation.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
					mAdapter.setDataProvider(mCollectionInformations);
					mAdapter.notifyDataSetChanged();
					mType = 1;
					// As with the latest tab, the network is used only when nothing is cached for
					// this tab.
					if (mCollectionInformations.size() == 0) {
						loaddata();
					} else {
						mListView.setContextEmptyType(false, 2);
					}
					mCurpos = 1;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mCurrentInformations stays null until loaddata or a tab click sets it, so taps before
		// that are ignored.
		if (mCurrentInformations != null) {
			Information info = mCurrentInformations.get(position);
			Intent i = new Intent(getContext(), InformationDetailActivity.class);
			try {
				// The item is passed to the detail screen as a JSON string; if serialising throws,
				// the exception is swallowed and the screen is not opened.
				i.putExtra("identity_key_1", JsonUtil.convert(info));
				i.putExtra("identity_key", 3);// 资讯
				startActivity(i);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting only the active tab's cursor makes loaddata request the first page and the
		// listener replace that tab's list.
		if (mType == 0) {
			mStartId = 0;
		} else {
			mCollectionStartId = 0;
		}
		loaddata();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Uses the stored cursor, so the request continues after the last IID already shown.
		loaddata();// 滚动到底部的位置继续加载
	}

	/**
	 * Message 0 refreshes the adapter and the empty state for the active tab; message 1 starts a
	 * network load.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				if (mType == 0) {
					if (mInformations.size() == 0) {
						mListView.setContextEmptyType(true, 2);
					} else {
						mListView.setContextEmptyType(false, 2);
					}
				} else {
					if (mCollectionInformations.size() == 0) {
						mListView.setContextEmptyType(true, 2);
					} else {
						mListView.setContextEmptyType(false, 2);
					}
				}
				break;
			case 1:
				loaddata();
				break;
			}
			
		};
	};
}
