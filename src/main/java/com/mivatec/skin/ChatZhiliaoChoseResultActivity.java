/*
 * Shows the chat sessions passed in the launching Intent as a serialized string, sorted by
 * LastChatSessionComparator, and lets the user tick them one at a time or all at once. The nav
 * bar's right button shows how many are ticked, and the commit button's look follows whether the
 * adapter reports a selection. On commit, the adapter's result string is posted as "Malady" with
 * api "Answer.Set" and an optional Qid to mf_test/handler.aspx. Success opens
 * CreateQuestionSuccessfullyActivity and closes this screen; otherwise the server's "Res" or
 * "ResultMessage" is toasted. initView must run before getDataFromIntent, because the latter
 * attaches the adapter to the list view.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.ChatChoseResultAdapter;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.Session;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.LastChatSessionComparator;
import com.mivatec.skin.utils.CommonUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 选择会话医生
 * @description<p>右边是几个会话</p>
 */
public class ChatZhiliaoChoseResultActivity extends BasicActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	/**
	 * List of sessions; its adapter is attached only in getDataFromIntent, and only when there is
	 * at least one session.
	 */
	PullToRefreshListView list_chose_result;
	TextView txt_chose_data_all;
	TextView txt_chose_data_commit;
	/**全部的会话列表*/
	private ArrayList<Session> allData;
	private ChatChoseResultAdapter adapter;
	private LastChatSessionComparator smort;
	/**
	 * Parsed from the "qids" extra and sent as "Qid" on commit; stays 0 when that extra is absent.
	 */
	private long qid;
	// 聊天疗效结果
	private StringBuffer resultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_chose_jieda_view);
		init();
		setNavTitle("选择会话");
		// Must come before getDataFromIntent, which calls setAdapter on list_chose_result and
		// would hit a null view otherwise.
		initView();
		getDataFromIntent();
		// Nothing is ticked on entry, so the counter starts at zero.
		setNavRightBtn("已选0");
	}

	private void initView() {
		txt_chose_data_all = (TextView)findViewById(R.id.txt_chose_data_all);
		txt_chose_data_commit = (TextView)findViewById(R.id.txt_chose_data_commit);
		list_chose_result = (PullToRefreshListView)findViewById(R.id.list_chose_result);
		list_chose_result.setOnItemClickListener(this);
		txt_chose_data_all.setOnClickListener(this);
		txt_chose_data_commit.setOnClickListener(this);
	}

	/**
	 * Fills allData from the "data" extra. An empty or missing extra, or an empty parsed list,
	 * leaves adapter null, so the click and commit paths guarded by adapter checks do nothing.
	 */
	private void getDataFromIntent() {
		if (allData == null) {
			allData = new ArrayList<Session>();
		}
		String data = getIntent().getStringExtra("data");
		if (getIntent().getStringExtra("qids") != null) {
			// Long.valueOf throws NumberFormatException on non-numeric text, and no handler here
			// catches it.
			qid = Long.valueOf(
					getIntent().getStringExtra("qids"));
		}
		if (data != null && !data.isEmpty()) {
			try {
				// Replaces the empty list created above; String2SceneList can throw IOException or
				// ClassNotFoundException, which are only logged.
				allData = GlobalSettings.String2SceneList(data);
				if (smort == null) {
					smort = new LastChatSessionComparator();
				}
				Collections.sort(allData, smort);
				if (allData != null && !allData.isEmpty() && adapter == null) {
					adapter = new ChatChoseResultAdapter(this, allData);
					list_chose_result.setAdapter(adapter);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/* (non Javadoc)
	 * @Title: onItemClick
	 * @Description: 点击一个item
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long) 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.getItem(position);
		// notifyIsSelectData toggles the tapped row; its returned string is null when nothing is
		// selected, which checkDataIsChose turns into a gray, unclickable commit button.
		checkDataIsChose(adapter.notifyIsSelectData(position,false));
		initRightChoseCount();
	}

	/**
	 * Recounts by reading isCheck from the adapter for every index of allData, so the adapter must
	 * hold the same list in the same order; e.g. 3 sessions with 2 ticked gives "已选2".
	 */
	private void initRightChoseCount() {
		int count = 0;
		if (allData != null && !allData.isEmpty()) {
			for (int i = 0; i < allData.size(); i++) {
				if (adapter.getItem(i).isCheck) {
					++count;
				}
			}
		}
		setNavRightBtn("已选" + count);
	}
	/* (non Javadoc)
	 * @Title: onClick
	 * @Description: controll click
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.txt_chose_data_all) {
			// The button's own label is the toggle state: "全选" means select everything next, and
			// "取消" means clear everything.
			if (txt_chose_data_all.getText().equals("全选")) {
				// Takes the count straight from allData.size() instead of recounting, e.g. 5
				// sessions gives "已选5".
				setNavRightBtn("已选"+allData.size());
				txt_chose_data_all.setText("取消");
				if (adapter != null) {
					// Position -1 with true is the whole-list call used here for select-all; -1
					// with false below clears all.
					checkDataIsChose(adapter.notifyIsSelectData(-1, true));
				}
			}else if (txt_chose_data_all.getText().equals("取消")) {
				txt_chose_data_all.setText("全选");
				setNavRightBtn("已选0");
				if (adapter != null) {
					checkDataIsChose(adapter.notifyIsSelectData(-1, false));
				}
			}
		}else if (vid == R.id.txt_chose_data_commit) {
			// Commit sends nothing unless the adapter exists and reports a non-null selection;
			// reslutData() is called again to build the value.
			if (adapter != null && adapter.reslutData() != null) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("Malady",adapter.reslutData().toString()); 
				hashMap.put("Disease_Inference","");
				hashMap.put("api", "Answer.Set");
				hashMap.put("Is_Hide_Answer",0);
				hashMap.put("token", GlobalSettings.sToken);
				if (!CommonUtility.isNull(qid)) {
					hashMap.put("Qid",qid);
				}
				RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx"
						, new RequestHandler(activity, new HandlerCallback() {
							
							@Override
							public void callback(Object response) {
								// A null response returns silently, with no toast.
								if (CommonUtility.isNull(response)) {
									return;
								}else {
									JSONObject jsonObject = (JSONObject) response;
									if (CommonUtility.response200(jsonObject)) {
										CommonUtility.toast(activity, "生成治疗方案成功");
										Intent intent = new Intent();
										intent.putExtra("identity_key", false);
										intent.putExtra("qid", "" + qid);
										intent.setClass(ChatZhiliaoChoseResultActivity.this, CreateQuestionSuccessfullyActivity.class);
										startActivity(intent);
										// Closing this screen means going back from the success
										// screen skips the selection list.
										finish();
									}else {
										try {
											// optString yields "" when "Res" is missing, which
											// switches to "ResultMessage"; a missing
											// "ResultMessage" throws JSONException, which is
											// caught and logged.
											if (!jsonObject.optString("Res").isEmpty()) {
												CommonUtility.toast(activity, jsonObject.getString("Res"));
											}else {
												CommonUtility.toast(activity, jsonObject.getString("ResultMessage"));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}), hashMap);
			}
		}else if (vid == R.id.btn_left) {
			onBackPressed();
		}
	}
	/**
	 * @description<p>检测用户有没有选择会话信息,来改变界面</p>
	 * @param reslutData2
	 */
	private void checkDataIsChose(String reslutData2) {
		// While adapter is null the commit button keeps its layout styling.
		if (adapter != null) {
			if (reslutData2 == null) {
				// Blocks taps and shows the gray style when nothing is selected.
				txt_chose_data_commit.setClickable(false);
				txt_chose_data_commit.setTextColor(ChatZhiliaoChoseResultActivity.this.getResources().getColor(
						R.color.chose_chat_data_gray));
				txt_chose_data_commit.setBackgroundResource(R.drawable.round_rect_gray_deep);
			}else {
				txt_chose_data_commit.setClickable(true);
				txt_chose_data_commit.setTextColor(ChatZhiliaoChoseResultActivity.this.getResources().getColor(
						R.color.white));
				txt_chose_data_commit.setBackgroundResource(R.drawable.rect_btn_green);
			}
		}
	}
	
	

}
