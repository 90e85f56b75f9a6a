package cn.o.app.adapter;

import android.content.Context;
import android.util.AttributeSet;

import cn.o.app.ui.OView;

/**
 * 列表项视图: onCreate中设定布局并查找控件, onResume中显示mDataProvider
 */
public abstract class OItemView<DATA_ITEM> extends OView implements IItemView<DATA_ITEM> {
	protected DATA_ITEM mDataProvider;
	protected OAdapter<DATA_ITEM> mAdapter;
	/**
	 * -1表示尚未设定位置
	 */
	protected int mPosition = -1;

	public OItemView(Context context) {
		super(context);
	}

	public OItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OItemView(Context context, AttributeSet attrs, int defStyle) {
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
}
