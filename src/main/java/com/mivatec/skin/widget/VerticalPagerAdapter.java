package com.mivatec.skin.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager, as a PagerAdapter does for a ViewPager.
 */
public abstract class VerticalPagerAdapter {
	private final DataSetObservable mObservable = new DataSetObservable();

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Adds the page for position to container and returns its key object.
	 */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/**
	 * Removes the page of object from container.
	 */
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}
}
