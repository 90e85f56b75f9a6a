package com.soltazo.common.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.constant.Constant;

/**
 * 可下拉刷新、上拉（或滚到底自动）加载更多的 ListView，另带一个空内容提示。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/** 滚动到底自动加载时放在列表末尾的加载视图 */
	private LoadingLayout mLoadMoreFooterLayout;
	private TextView mEmptyView;
	private int mEmptyType;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		return list.getLastVisiblePosition() >= adapter.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		if (isScrollLoadEnabled() == scrollLoadEnabled) {
			return;
		}
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (mLoadMoreFooterLayout == null) {
				mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
			}
			getRefreshableView().addFooterView(mLoadMoreFooterLayout, null, false);
		} else if (mLoadMoreFooterLayout != null) {
			getRefreshableView().removeFooterView(mLoadMoreFooterLayout);
		}
	}

	@Override
	public LoadingLayout getFooterLoadingLayout() {
		if (isScrollLoadEnabled()) {
			return mLoadMoreFooterLayout;
		}
		return super.getFooterLoadingLayout();
	}

	public LoadingLayout getLoadingLayout() {
		return getFooterLoadingLayout();
	}

	/**
	 * 滚动停在列表末尾时自动加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && hasMoreData()
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public ListView getListView() {
		return getRefreshableView();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 列表定位到第 position 项
	 */
	public void setSelected(int position) {
		getRefreshableView().setSelection(position);
	}

	public void hideDivider() {
		getRefreshableView().setDivider(null);
		getRefreshableView().setDividerHeight(0);
	}

	/**
	 * 显示或隐藏列表上的内容提示：0 加载中，1 没有朋友，2（及其他）空内容，3 加载失败（点击重试）
	 */
	public void setContextEmptyType(boolean show, int type) {
		if (mEmptyView == null) {
			mEmptyView = new TextView(getContext());
			mEmptyView.setGravity(Gravity.CENTER);
			mEmptyView.setTextColor(Color.GRAY);
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEmptyType == 3) {
						doPullRefreshing(true);
					}
				}
			});
			mRefreshableViewWrapper.addView(mEmptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mEmptyType = type;
		switch (type) {
		case 0:
			mEmptyView.setText(R.string.loading_txt);
			break;
		case 1:
			mEmptyView.setText(Constant.NOFRIEND);
			break;
		case 3:
			mEmptyView.setText(Constant.CONTENT_EXCEPTION);
			break;
		default:
			mEmptyView.setText(Constant.CONTENT_EMPTY);
			break;
		}
		mEmptyView.setClickable(type == 3);
		mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
