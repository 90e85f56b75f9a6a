/*
 * Abstract list item view built on a FrameLayout that stores the adapter, position and data item
 * handed to it by callers, and lets a subclass replace its single content child from a view or a
 * layout resource. Change notices are passed on to the adapter when one is set.
 */
package cn.o.app.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class OFrameItemView<DATA_ITEM> extends FrameLayout implements IItemView<DATA_ITEM> {
	protected DATA_ITEM mDataProvider;
	protected OAdapter<DATA_ITEM> mAdapter;
	/**
	 * Stays -1 until setPosition is called.
	 */
	protected int mPosition = -1;

	public OFrameItemView(Context context) {
		super(context);
	}

	public OFrameItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OFrameItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(OAdapter<DATA_ITEM> adapter) {
		mAdapter = adapter;
	}

	@Override
	public OAdapter<DATA_ITEM> getAdapter() {
		return mAdapter;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

	@Override
	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public DATA_ITEM getDataProvider() {
		return mDataProvider;
	}

	@Override
	public void setDataProvider(DATA_ITEM dataProvider) {
		mDataProvider = dataProvider;
	}

	@Override
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setContentView(View view) {
		// Clearing first leaves the new view as the only content.
		this.removeAllViews();
		this.addView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		this.removeAllViews();
		LayoutInflater.from(this.getContext()).inflate(layoutResID, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id, Class<T> clazz) {
		View view = findViewById(id);
		if (view != null) {
			// A null class skips the type check; a view of the wrong type yields null rather than
			// a failing cast at the caller.
			if ((clazz != null) && !clazz.isInstance(view)) {
				view = null;
			}
		}
		return (T) view;
	}

	@Override
	public View toView() {
		return this;
	}
}
