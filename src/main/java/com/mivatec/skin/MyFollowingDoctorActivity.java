/*
 * Shows a pull-to-refresh list of users in one of two modes, chosen by the "follow_doctor" intent
 * extra: a two-tab view of accounts the current user follows and accounts that follow them, or a
 * single relationship list. mPos picks which request loadData sends: 0 for following, 1 for
 * followers, 2 for relationships. The cursors mStartUid and mStartUided carry paging between
 * calls; a pull-down clears the current cursor and a pull-up reuses it. Follow responses carry
 * only uids, so getFollows makes a second user lookup before the list fills, while relationship
 * responses fill the list directly.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.SampleUserAdapter_2015;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.net.FollowGetFollowersListTask;
import com.mivatec.skin.net.FollowGetListTask;
import com.mivatec.skin.net.RelationshipGetListTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.Follow;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyFollowingDoctorActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	private SampleUserAdapter_2015 mMyAdapter;
	private PullToRefreshListView list_following_doctor;
	/**
	 * Paging cursor shared by the following tab (mPos 0) and relationship mode (mPos 2); null
	 * makes the next response count as a first page, which clears the list.
	 */
	private Long mStartUid;
	/**
	 * Paging cursor for the followers tab (mPos 1), with the same null-means-first-page rule.
	 */
	private Long mStartUided;

	
	/**
	 * Filled with the size of the page returned, so the label shows how many records that response
	 * held.
	 */
	private static final String mFollow = "我关注的(%s)";
	private static final String mFollowed = "关注我的(%s)";
	int mBorderColor;
	int mBlack;
	
	private boolean mMyFollowDoctor = false;
	/**
	 * While a flag is true, the next successful response for that tab only writes the count into
	 * the tab label and clears the flag; the list is filled only by later responses.
	 */
	private boolean mShowTitleNumberFollow = true;
	private boolean mShowTitleNumberFollowed = true;
	
	private TextView mMyFollow;
	private TextView mFollowMe;
	
	/**
	 * Also set to 2 in relationship mode, which has no tabs.
	 */
	private int mPos;//0.follow  1.followed
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowing_doctor);
		mMyFollowDoctor = getIntent().getBooleanExtra("follow_doctor", false);
		init();

		Resources mRes = getContext().getResources();
		mBorderColor = mRes.getColor(R.color.border_blue);
		mBlack = mRes.getColor(R.color.text_black);
		mMyFollow = findViewById(R.id.my_follow, TextView.class);
		mFollowMe = findViewById(R.id.follow_me, TextView.class);
		
		targetType = 2;
		mMyAdapter = new SampleUserAdapter_2015();
		mMyAdapter.setIsDoctor(false);
		
		list_following_doctor = (PullToRefreshListView) findViewById(R.id.list_myfollowing);
		
		findViewById(R.id.follow_parent).setOnClickListener(this);
		findViewById(R.id.followed_parent).setOnClickListener(this);
		
		// Requests the followers tab and then the following tab so both labels get their counts;
		// these calls use up the count-only flags. mPos ends at 0, so the refresh in onResume
		// loads the following list.
		if (mMyFollowDoctor) {
			setNavTitle("我关注的");
			mPos = 1;
			loadData(false);
			mPos = 0;
			loadData(false);
		} else {
			// Relationship mode hides the tab bar and loads through mPos 2 only.
			findViewById(R.id.tab).setVisibility(View.GONE);
			setNavTitle("我的医生");
			
			targetType = 1;
			mPos = 2;
		}
		
		if (!mMyFollowDoctor) {
		}
		text_right.setTextSize(35);
		
		list_following_doctor.setOnRefreshListener(this);
		list_following_doctor.setPullRefreshEnabled(true);
		list_following_doctor.setScrollLoadEnabled(true);
		list_following_doctor.getListView();
		params.put("api", "Follow.GetList");
		params.put("pageSize", Constant.pageSize);
		params.put("User_Type", 1);
		params.put("token", GlobalSettings.sToken);
		
		params_.put("api", "User.Get");
		
		list_following_doctor.setOnItemClickListener(this);
		
		list_following_doctor.setAdapter(mMyAdapter);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Runs on every click, before the id is checked, so the context's network queue is cleared
		// even when no branch matches.
		INetQueueOwner owner = (INetQueueOwner)getContext();
		owner.getNetQueue().clear();
		if (id == R.id.text_right) {
			Intent intent = new Intent(activity, SearchActivity.class);
			intent.putExtra("identity_key_1", mMyFollowDoctor);
			startActivity(intent);
		} else if (id == R.id.follow_parent) {
			setNavTitle("我关注的");
			mPos = 0;
			// Shows the tab's cached list at once, then refreshes it from the first page.
			mMyAdapter.setDataProvider(Users);
			mMyAdapter.notifyDataSetChanged();
			onPullDownToRefresh(null);
			mMyFollow.setTextColor(mBorderColor);
			mFollowMe.setTextColor(mBlack);
			mMyFollow.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
			mFollowMe.setBackgroundResource(R.color.transparent);
		} else if (id == R.id.followed_parent) {
			setNavTitle("关注我的");
			mPos = 1;
			mMyAdapter.setDataProvider(Usersed);
			mMyAdapter.notifyDataSetChanged();
			onPullDownToRefresh(null);
			mMyFollow.setTextColor(mBlack);
			mFollowMe.setTextColor(mBorderColor);
			mMyFollow.setBackgroundResource(R.color.transparent);
			mFollowMe.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		onPullDownToRefresh(null);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets only the cursor of the current tab or mode; tabs 0 and 2 share mStartUid.
		if (mPos == 0 || mPos == 2) {
			mStartUid = null;
		} else if (mPos == 1) {
			mStartUided = null;
		}
		loadData(true);
	}
	
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}
	
	
	HashMap<String,Object> params = new HashMap<String,Object>();
	HashMap<String,Object> params_ = new HashMap<String,Object>();


	/**
	 * One request object kept for the whole activity; each relationship load overwrites its cursor
	 * and token before sending it again.
	 */
	RelationshipGetListTask.RelationshipGetListRequest req = new RelationshipGetListTask.RelationshipGetListRequest();
	/**
	 * Users backs both the following tab and relationship mode; Usersed backs the followers tab.
	 */
	ArrayList<UserWrapper> Users = new ArrayList<UserWrapper>();
	ArrayList<UserWrapper> Usersed = new ArrayList<UserWrapper>();
	
	/**
	 * Sends one request, chosen by mPos, through add. Each listener first calls doComplete to end
	 * the refresh, then sets the empty-state type: 3 on an exception, 2 on a failed result code
	 * where a type is set, and 1 once data has been handled.
	 */
	public void loadData(boolean isShowDialog) {
		
		// Sets type 0 only while the adapter holds no rows, so a list that is already shown is not
		// replaced during a reload.
		if (mMyAdapter == null || mMyAdapter.getDataProvider() == null || mMyAdapter.getDataProvider().size() == 0) {
			list_following_doctor.setContextEmptyType(true, 0);
		}
		
		if (mPos == 0) {
			FollowGetListTask task = new FollowGetListTask();
			FollowGetListTask.FollowGetListRequest req = new FollowGetListTask.FollowGetListRequest();
			req.uid = GlobalSettings.sUid;
			req.startID = mStartUid;
			task.setRequest(req);
			task.addListener(new NetTaskListener<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse>() {
	
				@Override
				public void onException(INetTask<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse> task, Exception e) {
					list_following_doctor.doComplete();
					list_following_doctor.setContextEmptyType(true, 3);
				}
	
				@Override
				public void onComplete(INetTask<FollowGetListTask.FollowGetListRequest, FollowGetListTask.FollowGetListResponse> task, FollowGetListTask.FollowGetListResponse response) {
					list_following_doctor.doComplete();
					
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						ArrayList<Follow> follows = response.Res.Follows;
						// The first success only sets the label, for example to the template with
						// 10 when 10 follows arrive; the next success passes the follows to
						// getFollows with useFollower false.
						if (mShowTitleNumberFollow) {
							mMyFollow.setText(String.format(mFollow, follows.size()));
							mShowTitleNumberFollow = false;
						} else
							getFollows(follows, false);
					} else {
						list_following_doctor.setContextEmptyType(true, 2);
						CommonUtility.toast(getApplicationContext(), R.string.server_unavailable);
					}
				}
			});
			add(task);
		} else if (mPos == 1) {
			FollowGetFollowersListTask task = new FollowGetFollowersListTask();
			FollowGetFollowersListTask.FollowGetFollowersListRequest req = new FollowGetFollowersListTask.FollowGetFollowersListRequest();
			req.following_id = GlobalSettings.sUid;
			req.startuid = mStartUided;
			task.setRequest(req);
			task.addListener(new NetTaskListener<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse>() {
	
				@Override
				public void onException(INetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> task, Exception e) {
					list_following_doctor.doComplete();
					list_following_doctor.setContextEmptyType(true, 3);
				}
	
				@Override
				public void onComplete(INetTask<FollowGetFollowersListTask.FollowGetFollowersListRequest, FollowGetFollowersListTask.FollowGetFollowersListResponse> task, FollowGetFollowersListTask.FollowGetFollowersListResponse response) {
					list_following_doctor.doComplete();
					
					
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						ArrayList<Follow> follows = response.Res.Follows;
						if (mShowTitleNumberFollowed) {
							mFollowMe.setText(String.format(mFollowed, follows.size()));
							mShowTitleNumberFollowed = false;
						} else
							getFollows(follows, true);
					} else if (response != null && response.ResultCode == -1001) {
						// A -1001 code shows a count of 0 with no toast, and the count flag stays
						// true, so the next success is again used only for the label.
						mFollowMe.setText(String.format(mFollowed, 0));
						
					}else {
						CommonUtility.toast(getApplicationContext(), R.string.server_unavailable);
					}
				}
			});
			add(task);
		} else if (mPos == 2) {
			RelationshipGetListTask task = new RelationshipGetListTask();
			// Captured now because mStartUid may change before the response arrives; the listener
			// uses this value to decide whether the response is a first page.
			final Long sentStart = mStartUid;
			req.startrsuid = mStartUid;
			req.token = GlobalSettings.sToken;
			task.setRequest(req);
			task.addListener(new NetTaskListener<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse>() {
	
				@Override
				public void onException(INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task, Exception e) {
					list_following_doctor.doComplete();
					list_following_doctor.setContextEmptyType(true, 3);
				}
	
				@Override
				public void onComplete(INetTask<RelationshipGetListTask.RelationshipGetListRequest, RelationshipGetListTask.RelationshipGetListResponse> task, RelationshipGetListTask.RelationshipGetListResponse response) {
					list_following_doctor.doComplete();
					
					if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
						ArrayList<UserWrapper> userData = response.Res.Users;
						if (sentStart == null)
							Users.clear();
						// Skips entries whose User is null, and entries whose Uid compares equal
						// to one already in Users.
						for (UserWrapper u : userData) {
							if (u.User != null) {
								boolean has = false;
								for (UserWrapper wrap : Users) {
									if (wrap.Uid == u.Uid) {
										has = true;
										break;
									}
								}
								if (!has) {
									Users.add(u);
								}
							}
						}
						// The cursor moves to the last Uid only when more than one entry is held;
						// with a single entry it keeps its previous value.
						if (Users.size() > 1)
							mStartUid = Users.get(Users.size() - 1).Uid;
						mMyAdapter.setDataProvider(Users);
						mMyAdapter.notifyDataSetChanged();
						// Type 1 is shown as empty when no entries remain and hidden otherwise.
						if (Users.size() < 1) {
							list_following_doctor.setContextEmptyType(true, 1);
						} else {
							list_following_doctor.setContextEmptyType(false, 1);
						}
					} else {
						list_following_doctor.setContextEmptyType(true, 2);
						CommonUtility.toast(getApplicationContext(), R.string.server_unavailable);
					}
				}
			});
			add(task);
		}
	}

	/**
	 * Collects the uids of one page of follow records, then fetches their user records; a first
	 * page replaces the current tab's list and later pages append the new ones to it. When
	 * useFollower is true it takes the follower's
	 * uid; otherwise it takes the followed id.
	 */
	private void getFollows(ArrayList<Follow> follows, final boolean useFollower) {
		ArrayList<Long> uids = new ArrayList<Long>();
		// Kept so that a failed lookup can restore the cursor, and so the response can tell a
		// first page (null) from a later one.
		final Long prevStartUid = mStartUid;
		final Long prevStartUided = mStartUided;
		for (int i = 0; i < follows.size(); i ++) {
			Follow follow = follows.get(i);
			if (useFollower) {
				uids.add(follow.Follower_Uid);
			} else
				uids.add(follow.Following_Id);
			// Only the last record sets the cursor. For example, on tab 0, follows with
			// Following_Id 11, 12 and 13 give uids [11, 12, 13] and set mStartUid to 13.
			if (i == follows.size() - 1) {
				if (mPos == 0) 
					mStartUid = follow.Following_Id;
				else if (mPos == 1)
					mStartUided = follow.Follower_Uid;
					
			}
		}

		// The lookup is sent even when follows is empty; the uid list is then empty and the cursor
		// is unchanged.
		UserGetTask utask = new UserGetTask();
		UserGetTask.UserGetRequest ureq = new UserGetTask.UserGetRequest();
		ureq.uids = uids;
		utask.setRequest(ureq);
		utask.addListener(new NetTaskListener<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse>() {

			@Override
			public void onException(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, Exception e) {
				// Restores the cursor that this call moved, so the next pull-up asks for the same
				// page again.
				if (useFollower)
					mStartUided = prevStartUided;
				else
					mStartUid = prevStartUid;
				list_following_doctor.doComplete();
				list_following_doctor.setContextEmptyType(true, 3);
			}

			@Override
			public void onComplete(INetTask<UserGetTask.UserGetRequest, UserGetTask.UserGetResponse> task, UserGetTask.UserGetResponse response) {
				list_following_doctor.doComplete();
				
				if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
					ArrayList<User> users = response.Res;
					ArrayList<UserWrapper> targetUsers = null;
					// The target list is picked by mPos at the time the response arrives, not when
					// the request was sent.
					if (mPos == 0)
						targetUsers = Users;
					else if (mPos == 1) 
						targetUsers = Usersed;
					
					
					// A first page replaces the tab's list; later pages only add users whose uid
					// is not already present.
					if ((useFollower ? prevStartUided : prevStartUid) == null)
						targetUsers.clear();
					for (User u : users) {
						UserWrapper wrapper = new UserWrapper();
						wrapper.User = u;
						wrapper.Uid = u.Uid;
						boolean has = false;
						for (UserWrapper wrap : targetUsers) {
							// Compares the string forms of the two Uids, so two objects holding
							// the same number count as a match.
							if (("" + wrap.Uid).equals("" + u.Uid))
								has = true;
						}
						if (!has) {
							targetUsers.add(wrapper);
						}
					}
					mMyAdapter.setDataProvider(targetUsers);
					mMyAdapter.notifyDataSetChanged();
					if (targetUsers.size() < 1) {
						list_following_doctor.setContextEmptyType(true, 1);
					} else {
						list_following_doctor.setContextEmptyType(false, 1);
					}
				} else {
					// A failed lookup shows type 1 with no toast and leaves the existing rows in
					// place.
					list_following_doctor.setContextEmptyType(true, 1);
				}
			}
		});
		add(utask);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		try {
			// This cast runs in both branches, so a tag that is not a JSONObject sends every click
			// to the outer catch and nothing opens.
			JSONObject json = (JSONObject) view.getTag();
			if (mMyFollowDoctor) {
				json.put("Is_Follow", 1);
				intent = new Intent(activity, DoctorDetailActivity.class);
				intent.putExtra("identity_key", json.toString());
				intent.putExtra("identity_key_1", "identity_key_1");
				startActivity(intent);
			} else {
				// Relationship mode reads the wrapper at the clicked position and passes it to the
				// detail screen as JSON.
				UserWrapper user = (UserWrapper) mMyAdapter.getDataProvider().get(position);
				intent = new Intent(getContext(), DoctorDetailActivity.class);
				try {
					intent.putExtra("identity_key", JsonUtil.convert(user));
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private int targetType;
}
