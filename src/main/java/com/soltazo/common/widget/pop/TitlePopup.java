/*
 * A drop-down popup that lists ActionItem titles under an anchor view, with an optional per-row
 * delete button. Items are added or cleared through addAction and cleanAction, which mark the list
 * dirty. show rebuilds the adapter only when it is dirty, then drops the popup below the anchor. A
 * row click dismisses the popup before calling the item listener. A delete tap reports the row's
 * item and position, which were stored as tags when the row was built.
 */
package com.soltazo.common.widget.pop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {

	protected final int LIST_PADDING = 10;

	private Rect mRect = new Rect();

	private final int[] mLocation = new int[2];

	/**
	 * Set when the item list changes, and cleared when populateActions rebuilds the adapter.
	 */
	private boolean mIsDirty;

	// 动作标题的列表
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	// 每一项的事件监听
	private OnItemOnClickListener mItemOnClickListener;

	private ListView mListView;

	private Context mContext;

	public TitlePopup(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		// PopupWindow needs a background for outside touches to dismiss it, and an empty
		// BitmapDrawable supplies one.
		setBackgroundDrawable(new BitmapDrawable());
		initUI();
	}

	private void initUI() {
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// The popup closes before the listener runs, so the listener may open other UI
				// without this popup on top.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(index), index);
				}

			}

		});
	}

	/**
	 * 
	 * 显示弹出列表
	 */
	public void show(View view) {
		// 获得触发视图在屏幕上的位置
		view.getLocationOnScreen(mLocation);

		// 设置矩形的大小
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());

		if (mIsDirty) {
			populateActions();
		}
		// 显示的View
		showAsDropDown(view);
	}

	/**
	 * Throws away the row cache and installs a fresh adapter sized to the current items.
	 */
	private void populateActions() {
		// 初始化
		mIsDirty = false;
		views = null;
		views = new View[mActionItems.size()];

		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// Rows are cached per position in views and convertView is never used, so each row
				// is inflated once per rebuild.
				View view = views[position];
				if (CommonUtility.isNull(view)) {
					view = LayoutInflater.from(mContext).inflate(R.layout.item_pop, null);

					TextView text_pop_item = (TextView) view.findViewById(R.id.text_pop_item);
					ActionItem item = mActionItems.get(position);

					// isShowDelete is read only when a row is built, so setting the delete
					// listener after the first show affects rows only after the items change
					// again.
					if (isShowDelete) {
						ImageButton btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);
						btn_delete.setOnClickListener(deleteItemClickListener);
						// Position goes in the plain tag and the item in the keyed tag, and the
						// click handler reads both back.
						btn_delete.setTag(position);
						btn_delete.setTag(R.id.tag_obj, item);
						btn_delete.setVisibility(View.VISIBLE);
					}

					text_pop_item.setText(item.mTitle);

					views[position] = view;
				}
				return view;
			}
		});
	}

	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	public void cleanAction() {
		// Clearing an already empty list does not mark it dirty, so no rebuild follows.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	public ActionItem getAction(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

	private boolean isShowDelete;
	private OnDeleteClickListener mDeleteClickListener;
	View[] views;

	public interface OnDeleteClickListener {
		public void onDeleteClick(ActionItem item, int position);
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		// Registering a delete listener is also what turns the delete buttons on.
		isShowDelete = true;
		mDeleteClickListener = listener;
	}

	View.OnClickListener deleteItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ActionItem item = (ActionItem) view.getTag(R.id.tag_obj);
			// Unboxes the Integer stored as the plain tag when the row was built.
			int position = (int) view.getTag();
			mDeleteClickListener.onDeleteClick(item, position);
		}
	};

}
