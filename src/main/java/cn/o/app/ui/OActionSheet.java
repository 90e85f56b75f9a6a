/*
 * Builds a bottom-anchored, full-width action sheet. Each show(...) call clears the root and
 * rebuilds it from the current title, data list and flags: an optional title row, one row per
 * item, either a plain text row or an inflated charge layout, and an optional cancel row. Clicking
 * an item row dismisses the sheet and then reports the item and its position to the listener.
 */
package cn.o.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.R;

import java.util.List;

/**
 * 底部操作表: 每个数据项一行, 点击一行即关闭并通知监听器; 取消按钮只关闭
 */
public class OActionSheet<ITEM extends OActionSheet.OActionItem> extends ODialog {

	/**
	 * 操作项, 可继承以携带更多数据
	 */
	public static class OActionItem {
		protected String mText;
		/**
		 * Default text color of an item row, used by both plain and charge rows.
		 */
		protected int mTextColor = Color.parseColor("#009688");
		/** 充值赠送说明 */
		protected String mFree;
		/** 是否显示充值赠送说明 */
		protected boolean mShow;

		public String getText() {
			return mText;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setTextColor(int textColor) {
			mTextColor = textColor;
		}

		public void setmFree(String free) {
			mFree = free;
		}

		public void setmShow(boolean show) {
			mShow = show;
		}
	}

	public interface OnActionItemClickListener<ITEM extends OActionItem> {
		public void onItemClick(OActionSheet<ITEM> sheet, View v, int position, ITEM item);
	}

	protected List<ITEM> mDataProvider;
	protected String mTitle;
	protected String mCancel;
	protected boolean mIsCharge;
	protected OnActionItemClickListener<ITEM> mOnActionItemClickListener;
	protected LinearLayout mRoot;

	public OActionSheet(Context context) {
		super(context);
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mRoot.setBackgroundColor(Color.parseColor("#EEEEEE"));
		setContentView(mRoot);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setWindowAnimations(R.style.ActionSheetAnim);
	}

	public void setDataProvider(List<ITEM> dataProvider) {
		mDataProvider = dataProvider;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setCancel(String cancel) {
		mCancel = cancel;
	}

	/** 以充值项样式(含赠送说明)显示各项 */
	public void setIsCharge(boolean isCharge) {
		mIsCharge = isCharge;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener<ITEM> listener) {
		mOnActionItemClickListener = listener;
	}

	/**
	 * @param showTitle 是否显示标题
	 * @param showCancel 是否显示取消按钮(未设定文字时为"取消")
	 */
	public void show(boolean showTitle, boolean showCancel) {
		Context context = getContext();
		// Clearing first keeps repeated show calls from stacking duplicate rows.
		mRoot.removeAllViews();
		if (showTitle && mTitle != null) {
			TextView title = newRow(context, mTitle, Color.GRAY);
			mRoot.addView(title);
		}
		if (mDataProvider != null) {
			for (int i = 0; i < mDataProvider.size(); i++) {
				// Per-row final copies let each click listener report its own position and item.
				final int position = i;
				final ITEM item = mDataProvider.get(i);
				View row;
				if (mIsCharge) {
					// Inflated with mRoot as parent but not attached, so the layout's own params
					// are kept for the later addView.
					row = LayoutInflater.from(context).inflate(R.layout.chongzhi_item, mRoot, false);
					TextView charge = (TextView) row.findViewById(R.id.charge);
					charge.setText(item.mText);
					charge.setTextColor(item.mTextColor);
					((TextView) row.findViewById(R.id.charge_free)).setText(item.mFree);
					// The show_charge view is visible only when the item's show flag is set; the
					// free text is set either way.
					row.findViewById(R.id.show_charge).setVisibility(item.mShow ? View.VISIBLE : View.GONE);
				} else {
					row = newRow(context, item.mText, item.mTextColor);
				}
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses before notifying, so the sheet is already closing when the
						// listener runs.
						dismiss();
						if (mOnActionItemClickListener != null) {
							mOnActionItemClickListener.onItemClick(OActionSheet.this, v, position, item);
						}
					}
				});
				mRoot.addView(row);
			}
		}
		if (showCancel) {
			TextView cancel = newRow(context, mCancel != null ? mCancel : context.getString(R.string.cancel),
					Color.DKGRAY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The extra top margin separates the cancel row from the item rows.
			params.topMargin = dp(8);
			cancel.setLayoutParams(params);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			mRoot.addView(cancel);
		}
		show();
	}

	private TextView newRow(Context context, String text, int color) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		row.setPadding(0, dp(14), 0, dp(14));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 1-pixel bottom margin lets the root's background show as a divider line between
		// rows.
		params.bottomMargin = 1;
		row.setLayoutParams(params);
		return row;
	}

	private int dp(float dp) {
		// Converts dp to pixels with the display density and truncates, so at density 1.5 dp(14)
		// gives 21.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}
}
