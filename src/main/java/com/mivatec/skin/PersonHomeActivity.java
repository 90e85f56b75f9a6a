/*
 * Shows another user's home page: a profile header, a follow toggle and a paged list of that
 * user's questions. onCreate reads the viewed user from the intent extra, then starts the first
 * question page and a relationship query that sets the toggle label. loadData pages with
 * start_qid, the Qid of the last question received, and adds each page into the array that the
 * adapter was built over. Pull-down resets both of these before reloading. Tapping a row opens the
 * question detail with the row's JSON.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.adapter.QuestionAdapter;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.FollowSetTask;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.RelationshipGetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.PersonDetailView;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonHomeActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Follow toggle whose visible text also holds the current follow state; onClick reads the
	 * label to decide whether to follow or unfollow.
	 */
	TextView mGuanzhu;

	private PersonDetailView mHeader;

	private User mUser;

	private QuestionAdapter questionAdapter;
	/**
	 * Paging cursor: null asks for the first page, otherwise it holds the Qid of the last question
	 * loaded so far.
	 */
	Long start_qid;
	/**
	 * All questions loaded so far; the adapter is built over this list, so appending here and
	 * notifying is how new pages appear.
	 */
	ArrayList<Object> array = new ArrayList<Object>();

	private PullToRefreshListView list_following_question;

	private int mStatus = 1;
	private boolean mShowNum = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.person_home);
		init();
		setNavTitle("用户主页");
		mHeader = (PersonDetailView) findViewById(cn.weldevel.R.id.rl_profile);
		list_following_question = (PullToRefreshListView) findViewById(cn.weldevel.R.id.list);

		mGuanzhu = (TextView) findViewById(cn.weldevel.R.id.guanzhu);
		mGuanzhu.setOnClickListener(this);

		list_following_question.setOnRefreshListener(this);
		// Pull-down and pull-up are turned off, leaving scroll loading as the paging trigger.
		list_following_question.setPullRefreshEnabled(false);
		list_following_question.setPullLoadEnabled(false);
		list_following_question.setScrollLoadEnabled(true);
		list_following_question.setOnItemClickListener(this);

		UserExtra extra = new UserExtra();
		extra.getFrom(getIntent());
		mUser = extra.getUser();

		// Both requests are queued only after mUser is read from the intent, since each sends
		// mUser.Uid.
		loadData(false);

		getRelationShip();

	}
	private void getRelationShip() {
		RelationshipGetTask task = new RelationshipGetTask();
		RelationshipGetTask.RelationshipGetRequest req = new RelationshipGetTask.RelationshipGetRequest();
		req.appname = GlobalSettings.APP_NAME;
		req.token = GlobalSettings.sToken;
		req.rsuids = new ArrayList<Long>();
		req.rsuids.add(mUser.Uid);

		task.addListener(new NetTaskListener<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse>() {

			@Override
			public void onComplete(
					INetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> task,
					RelationshipGetTask.RelationshipGetResponse response) {
				if (response != null) {
					// Only the first returned user is checked: Is_Follow 1 shows the unfollow
					// label, any other value the follow label; an empty list or null response
					// leaves the layout's text.
					if(response.Res.Users.size()>0){
						if(response.Res.Users.get(0).Is_Follow==1){
							mGuanzhu.setText("取消关注");
						}else{
							mGuanzhu.setText("关注");
						}
					}
				}
			}

			@Override
			public void onException(
					INetTask<RelationshipGetTask.RelationshipGetRequest, RelationshipGetTask.RelationshipGetResponse> task,
					Exception e) {

			}
		});

		task.setRequest(req);
		add(task);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		if(id == cn.weldevel.R.id.guanzhu) {
			final TextView tv = (TextView)v;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("api", "Follow.Set");
			params.put("token", GlobalSettings.sToken);
			// The current label decides the action: if it reads as unfollow, the user is followed
			// now, so "cancle" is sent, otherwise "add".
			final boolean isGuanzhu = tv.getText().toString().equals("取消关注");
			try {
				params.put("uids", mUser.Uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FollowSetTask task = new FollowSetTask();
			FollowSetTask.FollowSetRequest req = new FollowSetTask.FollowSetRequest();
			if (!isGuanzhu) {
				req.method="add";
			} else {
				req.method="cancle";
			}
			req.token=GlobalSettings.sToken;
			ArrayList<Long> uids = new ArrayList<Long>();
			uids.add(mUser.Uid);
			req.uids=uids;
			task.setRequest(req);
			task.addListener(new NetTaskListener<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse>() {

				@Override
				public void onComplete(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
									   FollowSetTask.FollowSetResponse response) {
					// On ResultCode 200 the label flips to the opposite state with a toast; any
					// other code shows a failure toast; a null response or an exception changes
					// nothing.
					if(!CommonUtility.isNull(response)) {
						if(response.ResultCode==200) {
							if (!isGuanzhu) {
								mGuanzhu.setText("取消关注");
								CommonUtility.toast(activity,"关注患者成功");
							} else {
								mGuanzhu.setText("关注");
								CommonUtility.toast(activity,"取消关注患者");
							}
						}else{
							CommonUtility.toast(activity,"关注失败");
						}
					}
				}

				@Override
				public void onException(INetTask<FollowSetTask.FollowSetRequest, FollowSetTask.FollowSetResponse> task,
										Exception e) {

				}
			});
			add(task);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Refreshes the header on every resume, building the avatar address from the user's Pic
		// value.
		mHeader.setMessage(mUser,mBitmapUtils,"http://img.example/mfpic/"+ mUser.Pic +"_src.jpg");
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the cursor and the list together makes the reload start again from the first
		// page instead of appending to old rows.
		start_qid = null;
		array.clear();
		loadData(false);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}



	public void loadData(boolean isShowDialog) {

		// Without both the viewed user and a signed-in user no request is made and the list stays
		// as it is.
		if(mUser==null||GlobalSettings.sUser==null){
			return;
		}

		com.mivatec.skin.net.QuestionGetListTask.QuestionGetListRequest req = new QuestionGetListTask.QuestionGetListRequest();
		req.pageSize=Constant.pageSize;
		req.startQid=start_qid;
		// the signed-in user sees the questions addressed to them as doctor
		if(mUser.Uid.longValue() == GlobalSettings.sUid){
			req.doctor_uid=mUser.Uid;
		}else{
			// For any other user the list is filtered by that user as the asker.
			req.uid=mUser.Uid;
		}
		QuestionGetListTask task = new QuestionGetListTask();
		task.setRequest(req);

		task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest,QuestionGetListTask.QuestionGetListResponse>() {
			@Override
			public void onComplete(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					QuestionGetListTask.QuestionGetListResponse response) {

				if (response.ResultCode==200) {

					if(!CommonUtility.isNull(response)) {
						try {
							JSONArray user_array = JsonUtil.convertToArray(response.Res.Questions);
							if (user_array.length()>0) {
								// The last item's Qid becomes the next cursor; for example a page
								// ending with Qid 512 makes the next request start at 512.
								start_qid = user_array.getJSONObject(user_array.length() - 1).getLong("Qid");
							}
							list_following_question.doComplete();
							try {

								if (user_array.length() > 0) {

									CommonUtility.putAll(array, user_array, true);

									// The adapter is created on the first non-empty page; later
									// pages only notify it, since it already holds array.
									if (CommonUtility.isNull(questionAdapter)) {
										questionAdapter = new QuestionAdapter(activity, array);
										list_following_question.setAdapter(questionAdapter);
									} else {
										questionAdapter.notifyUpdate();
									}

									// A page of fewer than 10 items ends paging; for example 7
									// items turns more-data off, while 10 keeps it on.
									if (user_array.length() < 10) {
										list_following_question.setHasMoreData(false);
									} else {
										list_following_question.setHasMoreData(true);
									}


								} else {

									list_following_question.setHasMoreData(false);
									questionAdapter.notifyUpdate();


								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The empty state follows the total of loaded items, not the size of
							// this page.
							if (array.size() < 1) {
								list_following_question.setContextEmptyType(true, 2);
							} else {
								list_following_question.setContextEmptyType(false, 2);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						list_following_question.setContextEmptyType(true, 2);
					}
				}
			}

			@Override
			public void onException(
					INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
					Exception e) {
				// A failed request shows the empty state.
				list_following_question.setContextEmptyType(true, 2);
			}
		});
		add(task);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Each row view carries its question JSON under tag_obj; it is passed on as a string under
		// "identity_key".
		JSONObject obj = (JSONObject) view.getTag(cn.weldevel.R.id.tag_obj);
		Intent intent = new Intent(activity, QuestionDetailActivity.class);
		intent.putExtra("identity_key", obj.toString());
		startActivity(intent);
	}
}
