/*
 * Decides whether a scrollable view sits at its top edge (pull down allowed) or its bottom edge
 * (pull up allowed), dispatching by view type; a view of any other type allows both.
 */
package cn.o.app.ui.pull;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * 下拉刷新(PullToRefresh)判断规则
 */
public class PullPolicy{
	public boolean canPullDown(View view) {
		return view instanceof AdapterView<?> ? canPullDown((AdapterView<?>) view)
			 : view instanceof ScrollView ? canPullDown((ScrollView) view)
			 : view instanceof WebView ? canPullDown((WebView) view)
			 : true;
	}
	public boolean canPullUp(View view) {
		return view instanceof AdapterView<?> ? canPullUp((AdapterView<?>) view)
			 : view instanceof ScrollView ? canPullUp((ScrollView) view)
			 : view instanceof WebView ? canPullUp((WebView) view)
			 : true;
	}
	/** 列表视图判断是否已经到达最头部(触发下拉刷新操作) */
	protected boolean canPullDown(AdapterView<?> view) {
		// An empty list counts as being at the top; otherwise the first item must be showing and
		// its top must not be above the list's top.
		return view.getCount() == 0
				|| view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0) != null
				&& view.getChildAt(0).getTop() >= 0;
	}
	protected boolean canPullUp(AdapterView<?> view) {
		// The last adapter item must be visible; its child index is last minus first visible
		// position, so positions 5 to 9 give child 4, whose bottom must fit within the measured
		// height.
		return view.getCount() == 0
				|| view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition()) != null
				&& view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition()).getBottom() <= view.getMeasuredHeight();
	}
	/** 滚动视图判断是否已经到达最头部(触发下拉刷新操作) */
	protected boolean canPullDown(ScrollView view) {
		return view.getScrollY() == 0;
	}
	protected boolean canPullUp(ScrollView view) {
		return view.getScrollY() >= view.getChildAt(0).getHeight() - view.getMeasuredHeight();
	}
	/** 浏览器判断是否已经到达最头部(触发下拉刷新操作) */
	protected boolean canPullDown(WebView view) {
		return view.getScrollY() == 0;
	}
	protected boolean canPullUp(WebView view) {
		return view.getScrollY() >= Math.floor(view.getContentHeight() * view.getScale() - view.getMeasuredHeight());
	}
}
