/*
 * Lists the user's own consultations in a pull-to-refresh list with two tabs, in progress and
 * completed, each selected by a list of status codes passed to QuestionGetListTask. In onCreate,
 * one request is sent for each status list to fill the count on the tab labels. While mShowSolving
 * or mShowSolved is set, a response only updates a label through handler h and stops. Other
 * responses append pages to array behind a QuestionAdapter, using start_qid, the last Qid
 * received, as the cursor. Switching tabs, resuming and pulling down clear the cursor and the list
 * before loading again.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OTab;
import cn.o.app.ui.OTabItem;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.LoadingLayout;
import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionDetailActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {


	/**
	 * Qid of the last question received; null means start from the first page.
	 */
	Long start_qid;
	private PullToRefreshListView list_following_question;
	private QuestionAdapter questionAdapter;
	ArrayList<Object> array = new ArrayList<Object>();

	private OTab mTab;
	private OTabItem mSolving, mSolved;
	/**
	 * Both flags start true, so responses are used only for tab counts. A response whose first
	 * status is 1 clears mShowSolved, and one whose first status is 3 clears mShowSolving.
	 */
	private boolean mShowSolving = true, mShowSolved = true;

	private TextView text_empty;
	
	/**
	 * Status lists for the two tabs: status12 holds 1, 2 and 3, and status3 holds only 3. loadData
	 * reads whichever one status points to.
	 */
	private ArrayList<Integer> status12 = new ArrayList<Integer>();
	private ArrayList<Integer> status3 = new ArrayList<Integer>();
	ArrayList<Integer> status = new ArrayList<Integer>();
	private LoadingLayout mLoading;

	int Is_Appraise;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		init();
		setNavTitle("我的咨询");
		mTab = findViewById(R.id.tab, OTab.class);
		mSolving = findViewById(R.id.solving, OTabItem.class);
		mSolved = findViewById(R.id.solved, OTabItem.class);
		mTab.setOnSelectedChangeListener(new OnSelectedChangeListener() {

			@Override
			public void onChanged(View v, int index) {
				// Changing tabs restarts paging from the first page with the new status list.
				start_qid = null;
				array.clear();
				if(index == 0){
					Is_Appraise = 0;
					status = status12;
				}else if(index == 1){
					status = status3;
					Is_Appraise = 1;
				}
				loadData(false);
			}
			
		});
		status12.add(1);
		status12.add(2);
		status12.add(3);
		status3.add(3);
		list_following_question = (PullToRefreshListView) this.findViewById(R.id.list_question_detail);
		list_following_question.setOnRefreshListener(this);
		list_following_question.setPullRefreshEnabled(false);
		list_following_question.setScrollLoadEnabled(true);
		mLoading = list_following_question.getFooterLoadingLayout();
		text_empty = (TextView) this.findViewById(R.id.text_empty);
		text_empty.setText("尚无咨询的问题");
		list_following_question.doPullRefreshing(true);
		list_following_question.setOnItemClickListener(this);
		// status is switched between the two calls, so each request gets its own status list:
		// first only 3, then 1 to 3. Their responses fill the two tab count labels.
		status = status3;
		loadData(false);
		status = status12;
		loadData(false);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so a third request with the current status list
		// follows the two count requests.
		start_qid = null;
		array.clear();
		loadData(false);
	}
    /**
     * Applies UI updates sent by the network callbacks: what 1 and 3 set the in-progress and
     * completed counts from arg1, 100 shows the empty text and hides the footer loader, and 101
     * does the reverse.
     */
    private Handler h = new Handler() {
    	public void handleMessage(Message msg) {
    		int type = msg.what;
    		if(type==1){//解答中
    			mSolving.setText("解答中 ("+msg.arg1+")");
    		}else if(type == 3){//已完成
    			mSolved.setText("已完成 ("+msg.arg1+")");
    		}else if(type == 100){
    			text_empty.setVisibility(View.VISIBLE);
    			mLoading.setVisibility(View.INVISIBLE);
    		}else if(type == 101){
    			text_empty.setVisibility(View.GONE);
    			mLoading.setVisibility(View.VISIBLE);
    		}
    	};
    };
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		start_qid = null;
		array.clear();
		loadData(false);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}
	
	/**
	 * Sends one QuestionGetListTask for the current status list, continuing after start_qid.
	 * isShowDialog is not read.
	 */
	public void loadData(final boolean isShowDialog){
		final QuestionGetListTask.QuestionGetListRequest req = new QuestionGetListTask.QuestionGetListRequest();
		req.pageSize = Constant.pageSize;
		req.startQid = start_qid;
		req.token = GlobalSettings.sToken;
		req.statuses = status;
		req.uid = GlobalSettings.sUid;
		
		// Is_Appraise is derived from the list size, not from the field set by the tab listener:
		// status12 (3 entries) sends 0, and status3 (1 entry) sends 1.
		if(req.statuses.size()>1){
			req.Is_Appraise = 0;
		}else{
			req.Is_Appraise = 1;
		}

		QuestionGetListTask task = new QuestionGetListTask();
		task.setRequest(req);
		task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>() {

			@Override
			public void onComplete(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					QuestionGetListTask.QuestionGetListResponse response) {
				if(response.ResultCode == 200){
					if (!CommonUtility.isNull(response)) {
						h.sendEmptyMessage(101);
						try {
							JSONArray user_array = JsonUtil.convertToArray(response.Res.Questions);
							if(user_array.length() > 0){
								// The cursor moves to the last Qid of this page even when the
								// response is only used for a tab count.
								start_qid = user_array.getJSONObject(user_array.length()-1).getLong("Qid");
							}
							list_following_question.doComplete();
							try {
								if(mShowSolved || mShowSolving){
									Message msg = new Message();
									// The first status code chooses the label. status12 starts
									// with 1, so its count goes to the in-progress tab; status3
									// starts with 3, so its count goes to the completed tab.
									msg.what = req.statuses.get(0);
									msg.arg1 = response.Res.Count;
									if(msg.what == 1){
										array.clear();
										mShowSolved = false;
									}else if(msg.what == 3){
										mShowSolving = false;
									}
									h.sendMessage(msg);
									return;
								}
								if (user_array.length() > 0) {
									// New questions are appended to array, and the adapter is
									// either created with it or given the list again and
									// refreshed.
									CommonUtility.putAllAlong(array, user_array);
									if (CommonUtility.isNull(questionAdapter)) {
										questionAdapter = new QuestionAdapter(activity,array);
										list_following_question.setAdapter(questionAdapter);
									}else{
										questionAdapter.setList(array);
										questionAdapter.notifyUpdate();
									}
									// A page shorter than 10 is treated as the last one.
									if(user_array.length() < 10)
										list_following_question.setHasMoreData(false);
									else
										list_following_question.setHasMoreData(true);
								} else {
									list_following_question.setHasMoreData(false);
									questionAdapter.notifyUpdate();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Showing the empty text depends on the whole array, not on this page,
							// so an empty later page keeps the loaded rows visible.
							if(array.size()<1){
								h.sendEmptyMessage(100);
							}else if(user_array.length() < 10){
								list_following_question.setHasMoreData(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onException(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					Exception e) {
				list_following_question.doComplete();
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		add(task);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Each row carries its question JSON as a view tag, and it is passed to the detail screen
		// as a string.
		JSONObject object = (JSONObject) view.getTag(R.id.tag_obj);
		Intent intent = new Intent(activity, QuestionDetailActivity.class);
		intent.putExtra("identity_key", object.toString());
		startActivity(intent);
	}
}
