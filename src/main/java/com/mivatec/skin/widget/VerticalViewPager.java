/*
 * Pages children vertically and shows one at a time by setting the view's own scroll offset to
 * page index times pager height. setAdapter registers an observer, so notifyDataSetChanged reruns
 * populate, which trims or appends pages to match the adapter's count. onLayout places child i at
 * page i. Swipes past the touch slop, and setCurrentItem, start a mScroller animation, and
 * computeScroll applies its offsets frame by frame.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pager whose pages are stacked vertically, each as large as the pager; a swipe up or down or
 * setCurrentItem scrolls to the next page with mScroller (which may be replaced by reflection to
 * change the scroll speed).
 */
public class VerticalViewPager extends ViewGroup {
	private Scroller mScroller;
	private VerticalPagerAdapter mAdapter;
	/**
	 * Key objects returned by instantiateItem, indexed by page position.
	 */
	private final ArrayList<Object> mItems = new ArrayList<Object>();
	/**
	 * Index of the shown page, kept within 0..count-1.
	 */
	private int mCurItem;
	private float mDownY;
	private boolean mDragging;
	/**
	 * Minimum finger travel, in pixels, before a vertical move counts as a swipe.
	 */
	private final int mTouchSlop;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(VerticalPagerAdapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		populate();
	}

	/**
	 * Brings the pages to the adapter's count. As with a ViewPager, a page whose position still
	 * exists is kept; pages past the count go and new positions get their page.
	 */
	private void populate() {
		int count = mAdapter.getCount();
		// Removes from the end so indices stay valid; shrinking from 5 to 3 destroys position 4,
		// then 3.
		for (int i = mItems.size() - 1; i >= count; i--) {
			mAdapter.destroyItem(this, i, mItems.remove(i));
		}
		for (int i = mItems.size(); i < count; i++) {
			mItems.add(mAdapter.instantiateItem(this, i));
		}
		// If the current page is gone, jump without animation to the last page, or to 0 when the
		// count is 0.
		if (mCurItem >= count) {
			mCurItem = Math.max(0, count - 1);
			mScroller.abortAnimation();
			scrollTo(0, mCurItem * getHeight());
		}
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return;
		}
		// Clamps the target: with 5 pages, item 7 becomes 4 and item -1 becomes 0.
		mCurItem = Math.max(0, Math.min(item, count - 1));
		// Measured from the present offset, so an interrupted scroll continues from where it is;
		// at height 300, going to page 2 from offset 150 gives dy 450.
		int dy = mCurItem * getHeight() - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy);
		// The redraw calls computeScroll, which moves the scroller forward.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps asking for frames until the scroller finishes.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Each page is given exactly the inner size; max keeps the size at 0 when padding exceeds
		// the measured size.
		int w = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Pages step by the full height (b - t), the same step that the scrollTo offsets use.
			int top = i * height + getPaddingTop();
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
		}
		// After a size change, snaps to the current page at the new height unless an animation is
		// running.
		if (changed && mScroller.isFinished()) {
			scrollTo(0, mCurItem * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical travel counts; once past the slop, the rest of the gesture is taken
			// from the children.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		// Returning true sends the following events of this gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claiming DOWN makes UP arrive here even when no child handles the touch.
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			// Moving the finger up goes to the next page; with slop 16, dy -40 moves forward.
			// Pages do not follow the finger during the move.
			if (dy < -mTouchSlop) {
				setCurrentItem(mCurItem + 1);
			} else if (dy > mTouchSlop) {
				setCurrentItem(mCurItem - 1);
			}
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
