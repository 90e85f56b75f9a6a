/*
 * Lays out a row of tab items and tracks which one is selected. After inflation it wires each
 * OTabItemNew child to this click handler, gives unset items their position as index and styles
 * the first as selected. Clicks resolve an index and go to setSelectedIndex, which lets the
 * listener veto the change, restyles every tab, then posts onChanged to the listener.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OnSelectedChangeListener;
import cn.o.app.ui.OTabItem;
import cn.weldevel.R;

public class OTabNew extends LinearLayout implements View.OnClickListener {
	/**
	 * -1 until onFinishInflate marks the first child selected.
	 */
	protected int mSelectedIndex = -1;
	protected Handler mSelectedDispatcher;
	protected OnSelectedChangeListener mOnSelectedChangeListener;

	public OTabNew(Context context) {
		super(context);
	}

	public OTabNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		final int size = getChildCount();
		for (int i = 0; i < size; i++) {
			final View item = getChildAt(i);
			if (item instanceof OTabItemNew) {
				OTabItemNew tabItem = (OTabItemNew) item;
				final TextView text = tabItem.getTextView();
				tabItem.setOnClickListener(this);
				if (tabItem.getIndex() == -1)
					tabItem.setIndex(i);
				// Only a first child that is a tab item starts selected; the others get the plain
				// colour and a transparent background.
				if (i == 0) {
					item.setSelected(true);
					mSelectedIndex = 0;
					text.setTextColor(Color.parseColor("#009688"));
					text.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
				} else {
					text.setTextColor(Color.parseColor("#4A4A4A"));
					text.setBackgroundResource(R.color.transparent);
				}
			}
		}
	}

	public void setEnabled(boolean enabled, int index) {
		if (index < getChildCount())
			getChildAt(index).setEnabled(enabled);
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Out-of-range or unchanged indices are ignored, e.g. with three tabs only 0, 1 and 2
		// apply, and only when different from the current one.
		if (selectedIndex >= 0 && selectedIndex < getChildCount()
				&& mSelectedIndex != selectedIndex) {
			// onInterceptChange returning true vetoes the change and leaves all styles untouched.
			if ((mOnSelectedChangeListener == null)
					|| (!mOnSelectedChangeListener
							.onInterceptChange(this, selectedIndex))) {
				if (mSelectedIndex >= 0) {
					getChildAt(mSelectedIndex).setSelected(false);
				}
				mSelectedIndex = selectedIndex;
				getChildAt(mSelectedIndex).setSelected(true);
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					// Every child is cast to OTabItemNew here, so the bar must hold only tab
					// items.
					OTabItemNew tabItem = (OTabItemNew) getChildAt(i);
					final TextView text = tabItem.getTextView();
					if (i == mSelectedIndex) {
						text.setTextColor(Color.parseColor("#009688"));
						text.setBackgroundResource(R.drawable.bg_bottom_border_border_blue);
					} else {
						text.setTextColor(Color.parseColor("#4A4A4A"));
						text.setBackgroundResource(R.color.transparent);
					}
				}
				if (mOnSelectedChangeListener != null) {
					// The Handler is created on the first notifying call's thread and needs that
					// thread to have a looper; clearing it drops pending notices, so quick
					// successive changes report once.
					if (mSelectedDispatcher == null) {
						mSelectedDispatcher = new Handler();
					} else {
						mSelectedDispatcher.removeCallbacksAndMessages(null);
					}
					mSelectedDispatcher.post(new Runnable() {
						public void run() {
							if (mOnSelectedChangeListener != null) {
								mOnSelectedChangeListener.onChanged(OTabNew.this, mSelectedIndex);
							}
						}
					});
				}
			}
		}
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		this.mOnSelectedChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		int index;
		// An OTabItem supplies its own index, with its child position as fallback when negative;
		// any other view uses its child position.
		if ((v instanceof OTabItem)) {
			index = ((OTabItem) v).getIndex();
			if (index < 0) {
				index = indexOfChild(v);
			}
		} else {
			index = indexOfChild(v);
		}
		setSelectedIndex(index);
	}
}
