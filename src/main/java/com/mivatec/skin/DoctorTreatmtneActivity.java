/*
 * Shows a pull-to-refresh list of the treatment projects for a user passed in as a JSON string
 * through the intent, with a header text above the list. onCreate parses that user, wires the list
 * to an adapter backed by mTreatmentArray, then calls loadTreatment. loadTreatment queues a
 * DoctorTreatmentProjectListTask for the user's Uid, and the task's listener merges the results
 * into mTreatmentArray through put, so repeated pull-up loads add only ids not yet shown. Tapping
 * a row passes the matching item to TreatmentDetailActivity.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.TreatmentProjectListAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class DoctorTreatmtneActivity extends BasicActivity implements OnRefreshListener<ListView>, OnItemClickListener {
	PullToRefreshListView mListView;
	TreatmentProjectListAdapter mTreatmentAdapter;
	ArrayList<DoctorTreatmentProjectItem> mTreatmentArray;
	User mUser;
	TextView mhead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or blank user string ends the activity before any view is built.
		String tmp = getIntent().getStringExtra("identity_key_1");
		getIntent().getIntExtra("identity_key_2", 0);
		if (tmp == null || tmp.trim().equals("")) {
			finish();
		} else {
			try {
				// A parse failure also finishes the activity and returns at once, so init and the
				// list setup below never run without mUser.
				mUser = JsonUtil.convert(tmp, User.class);
			} catch (Exception e1) {
				e1.printStackTrace();
				this.finish();
				return;
			}
			this.setContentView(R.layout.activity_comment);
			init();
			setNavTitle(mUser.Name);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.header, null);
			mhead = (TextView) view.findViewById(R.id.text_header);
			// Both Uids are turned into strings before comparing, so the check does not depend on
			// their numeric or boxed types. A match picks the header wording for the current
			// user's own projects; otherwise the header names the user.
			if ((mUser.Uid + "").equals(GlobalSettings.sUid + "")) {
				mhead.setText("以下是您的治疗项目");
			} else {
				mhead.setText("以下是" + mUser.Name + "的治疗项目");
			}

			mListView = findViewById(R.id.list_comment, PullToRefreshListView.class);
			// The header becomes row 0 of the list, which shifts every item's position by one;
			// onItemClick undoes that shift.
			mListView.getListView().addHeaderView(view);
			mTreatmentAdapter = new TreatmentProjectListAdapter();
			mTreatmentArray = new ArrayList<DoctorTreatmentProjectItem>();
			// The adapter holds this same list object, so later put calls change what it shows
			// once it is notified.
			mTreatmentAdapter.setDataProvider(mTreatmentArray);
			mListView.setAdapter(mTreatmentAdapter);
			mListView.setOnRefreshListener(this);
			mListView.setPullLoadEnabled(true);
			mListView.setPullRefreshEnabled(true);
			mListView.setOnItemClickListener(this);
			// A BitmapDrawable with no bitmap draws nothing, so pressed rows get no highlight.
			mListView.getListView().setSelector(new BitmapDrawable());
			loadTreatment();
		}
	}

	private void loadTreatment() {
		DoctorTreatmentProjectListTask task = new DoctorTreatmentProjectListTask();
		DoctorTreatmentProjectListRequest req = new DoctorTreatmentProjectListRequest();
		req.doctorid = mUser.Uid;
		// Before each request, the empty-state flag is raised with type 0 only while nothing has
		// loaded yet.
		if (mTreatmentArray.size() == 0) {
			mListView.setContextEmptyType(true, 0);
		} else {
			mListView.setContextEmptyType(false, 0);
		}
		task.addListener(new NetTaskListener<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse>() {

			@Override
			public void onComplete(
					INetTask<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse> task,
					DoctorTreatmentProjectListResponse response) {
				// doComplete stops the pull indicator on every result, including an empty one.
				mListView.doComplete();
				if (response != null && response.size() > 0) {
					// The new page is merged rather than replacing the list. For example, stored
					// ids 1,2 and a response of 2,3 give 1,2,3.
					put(response);
					mTreatmentAdapter.setDataProvider(mTreatmentArray);
					mTreatmentAdapter.notifyDataSetChanged();
				}
				// If nothing has loaded even after a reply, the header text changes to say there
				// are no projects online yet.
				if (mTreatmentArray.size() == 0) {
					mListView.setContextEmptyType(false, 2);
					mhead.setText("您暂时还未上线治疗项目");
				} else {
					mListView.setContextEmptyType(false, 2);
				}
			}

			@Override
			public void onException(
					INetTask<DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListResponse> task,
					Exception ex) {
				mListView.doComplete();
				// On failure, a list that already has items stays as it is; only an empty one gets
				// empty-state type 3.
				if (mTreatmentArray.size() == 0) {
					mListView.setContextEmptyType(true, 3);
				} else {
					mListView.setContextEmptyType(false, 2);
				}

			}
		});
		task.setRequest(req);
		// The listener and the request are both attached before the task is passed to add.
		add(task);

	}

	// Appends only items whose id is not in the list yet
	private void put(ArrayList<DoctorTreatmentProjectItem> array) {
		// Each incoming item is checked against every stored id. An id repeated within the same
		// response is therefore kept only once, because the first copy is already in the list when
		// the second is checked.
		for (DoctorTreatmentProjectItem item : array) {
			boolean has = false;
			for (DoctorTreatmentProjectItem item2 : mTreatmentArray) {
				if (item2.id == item.id) {
					has = true;
					break;
				}
			}
			if (!has) {
				mTreatmentArray.add(item);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down only stops the indicator and reloads nothing; new data arrives only through
		// pull-up.
		mListView.doComplete();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Pull-up sends the same request for the same doctorid again, and put drops items that are
		// already shown.
		loadTreatment();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view
		if (position == 0) {
			return;
		}
		Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
		TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
		// position - 1 turns the row index into an index in mTreatmentArray, because row 0 is the
		// header.
		extra.setUser(mTreatmentArray.get(position - 1));
		// The detail activity starts only if putTo reports success.
		if (extra.putTo(i)) {
			startActivity(i);
		}
	}

}
