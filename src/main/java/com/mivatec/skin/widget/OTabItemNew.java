/*
 * A centred, clickable tab holding one TextView whose text comes from the myAttr text attribute,
 * plus an index that the tab bar reads.
 */
package com.mivatec.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldevel.R;

public class OTabItemNew extends LinearLayout {
	/**
	 * -1 means unset; OTabNew replaces it with the child position when it is inflated.
	 */
	protected int mIndex = -1;
	TextView mText;

	public OTabItemNew(Context context) {
		super(context);
	}

	/**
	 * Only this constructor builds the TextView, so items made with the other constructors return
	 * null from getTextView.
	 */
	public OTabItemNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		initTextView(context, attrs);
	}

	public OTabItemNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextView getTextView() {
		return mText;
	}

	private void initTextView(Context context, AttributeSet attrs) {
		setClickable(true);
		mText = new TextView(getContext());

		addView(mText);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mText
				.getLayoutParams();
		params.weight = -2;
		// -1 makes the label fill the item's height.
		params.height = -1;
		params.gravity = Gravity.CENTER;
		mText.setGravity(Gravity.CENTER);
		mText.setLayoutParams(params);

		TypedArray types = context.obtainStyledAttributes(attrs,
				R.styleable.myAttr, 0, 0);
		String text = types.getString(R.styleable.myAttr_text);
		// The typed array is recycled right after reading, as the framework requires.
		types.recycle();
		mText.setText(text);
		mText.setTextSize(14);
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}
}
