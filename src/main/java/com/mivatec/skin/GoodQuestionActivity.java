/*
 * Lists the question-and-answer entries from the cached home page data without making a network
 * request of its own. onCreate takes the Questions list from GlobalSettings.getHomepageData and
 * attaches the adapter only when that list has entries. A tap opens QuestionDetailActivity with
 * the tapped entry serialized to JSON. Both pull gestures only end the refresh state.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.o.app.json.JsonUtil;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.pullrefresh.PullToRefreshBase;
import com.soltazo.common.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mellatro.adapter.QuestionAdapter;
import com.mivatec.skin.net.HomePageDataGetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class GoodQuestionActivity extends BasicActivity implements OnClickListener, OnRefreshListener<ListView> {

	QuestionAdapter mAdapter;
	PullToRefreshListView mListView;
	ArrayList<QuestionAnswer> Questions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_comment);
		init();

		setNavTitle("精彩解答");

		mListView = (PullToRefreshListView) findViewById(R.id.list_comment);
		mListView.setOnRefreshListener(this);
		mListView.doPullRefreshing(false);
		// Loading more by pulling and by scrolling are both turned off, since the list is a fixed
		// cached set.
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(false);
		// The cast requires the list's parent to be a LinearLayout. The left margin becomes 0, and
		// the bottom margin becomes 16 dp converted to pixels for this screen.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
		params.leftMargin = 0;
		params.bottomMargin = (int) OUtil.dp2px(getContext(), 16);

		// Setting the params again applies the changed margins.
		mListView.setLayoutParams(params);
		mAdapter = new QuestionAdapter();

		HomePageDataGetTask.HomePageData data = GlobalSettings.getHomepageData(getContext());
		Questions = data.Questions;

		// With no cached questions no adapter is set, so the list stays blank.
		if (Questions != null && Questions.size() > 0) {
			mAdapter.setDataProvider(Questions);
			mListView.setAdapter(mAdapter);
		}

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
				try {
					// The position indexes Questions directly because this list has no header
					// view. A serialization error is only printed, and no activity starts.
					intent.putExtra("identity_key", JsonUtil.convert(Questions.get(position)));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Neither pull callback reloads anything; each only stops the refresh indicator.
		mListView.doComplete();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		mListView.doComplete();
	}

}
