/*
 * Keeps one child selected after inflation and moves the selection on click; a listener can veto a
 * change, and accepted changes are reported later through a Handler post.
 */
package cn.o.app.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.o.app.event.listener.OnSelectedChangeListener;

/**
 * 标签栏: 点击子项即选中它; 监听器可拦截改变, 改变通过post通知
 */
public class OTab extends LinearLayout implements View.OnClickListener {
	protected int mSelectedIndex = -1;
	protected Handler mSelectedDispatcher;
	protected OnSelectedChangeListener mOnSelectedChangeListener;

	public OTab(Context context) {
		super(context);
	}

	public OTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 首项初始为选中, 不通知监听器
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			// Only children present when inflation finishes get the click listener.
			item.setOnClickListener(this);
			item.setSelected(i == 0);
		}
		if (getChildCount() > 0) {
			mSelectedIndex = 0;
		}
	}

	public void setSelectedIndex(int selectedIndex) {
		// Out-of-range indexes and reselecting the current tab are ignored without asking the
		// listener.
		if (selectedIndex < 0 || selectedIndex >= getChildCount() || mSelectedIndex == selectedIndex) {
			return;
		}
		if (mOnSelectedChangeListener != null && mOnSelectedChangeListener.onInterceptChange(this, selectedIndex)) {
			return;
		}
		if (mSelectedIndex >= 0) {
			getChildAt(mSelectedIndex).setSelected(false);
		}
		mSelectedIndex = selectedIndex;
		getChildAt(mSelectedIndex).setSelected(true);
		if (mOnSelectedChangeListener != null) {
			if (mSelectedDispatcher == null) {
				// Created on first use with the calling thread's looper, so the first change must
				// happen on a thread with a looper, normally the UI thread.
				mSelectedDispatcher = new Handler();
			} else {
				// 连续改变时只通知最后一次
				mSelectedDispatcher.removeCallbacksAndMessages(null);
			}
			mSelectedDispatcher.post(new Runnable() {
				public void run() {
					if (mOnSelectedChangeListener != null) {
						// Reads mSelectedIndex when the post runs, so it reports the latest
						// selection.
						mOnSelectedChangeListener.onChanged(OTab.this, mSelectedIndex);
					}
				}
			});
		}
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		mOnSelectedChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		int index = v instanceof OTabItem ? ((OTabItem) v).getIndex() : -1;
		// An item with a non-negative index uses it; otherwise the child's position in the tab is
		// used.
		setSelectedIndex(index < 0 ? indexOfChild(v) : index);
	}
}
