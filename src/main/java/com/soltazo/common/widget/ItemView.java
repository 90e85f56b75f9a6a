/*
 * A labelled row control that inflates a tip label, a value text and a forward arrow into itself.
 * It reads optional styled attributes to set the tip's margin, padding, colour and size, the
 * arrow's visibility, and the value's colour, size and hint. Getters and setters let callers read
 * or replace both texts after construction. Both constructors cast the context to Activity, so the
 * view can only be created from an Activity context.
 */
package com.soltazo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;

public class ItemView extends LinearLayout {

	private TextView mTextTip;
	private TextView mTextValue;
	private ImageView mImageViewForward;
	private Activity mContext;

	/**
	 * 需要编码使用的调用方式
	 * 
	 * @param context
	 */
	public ItemView(Context context) {
		super(context);
		// A Context that is not an Activity throws ClassCastException here.
		mContext = (Activity) context;
		init(null);
	}

	/**
	 * 在xml布局文件中引用并调用的方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		init(attrs);
	}

	/**
	 * Listens to the value text, not the tip label.
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		mTextValue.addTextChangedListener(watcher);
	}

	/**
	 * 加载自定义属性的布局，并初始化自定义属性
	 * 
	 * @param attrs
	 */
	@SuppressWarnings("deprecation")
	private void init(AttributeSet attrs) {
		// 将编写好的布局xml转换成View对象
		RelativeLayout rl = (RelativeLayout) inflate(mContext, R.layout.layout_item_view, null);

		// 通过TypedArray来获取属性集合
		TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.myAttr, 0, 0);
		// 获取自定义控件的属性值

		int marginLeft = (int) types.getDimension(R.styleable.myAttr_marginLeft, 0);
		int paddingLeft = types.getDimensionPixelOffset(R.styleable.myAttr_paddingLeft, 0);
		// The arrow is shown unless need_arrow is set to false.
		boolean needArrow = types.getBoolean(R.styleable.myAttr_need_arrow, true);
		String text = types.getString(R.styleable.myAttr_text);
		String textColor = types.getString(R.styleable.myAttr_textColor);

		String textValutColor = types.getString(R.styleable.myAttr_text_value_color);

		int textSize = types.getDimensionPixelOffset(R.styleable.myAttr_textSize, 0);
		int textSizeTip = types.getDimensionPixelOffset(R.styleable.myAttr_textSizeTip, 0);
		// The attribute acts only as a switch: absent gives 14, any nonzero dimension gives 16.
		// For example, 20dp still yields 16.
		if (textSize == 0) {
			textSize = 14;
		} else {
			textSize = 16;
		}

		// The same switch for the value text: absent gives 14, and anything nonzero gives 18.
		if (textSizeTip == 0) {
			textSizeTip = 14;
		} else {
			textSizeTip = 18;
		}

		String textValueHint = types.getString(R.styleable.myAttr_text_value_hint);
		mTextTip = (TextView) rl.findViewById(R.id.text_tip);
		mTextValue = (TextView) rl.findViewById(R.id.text_value);
		mImageViewForward = (ImageView) rl.findViewById(R.id.img_list_forward);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextTip.getLayoutParams();
		// A zero or negative margin leaves the layout's own left margin in place.
		if (marginLeft > 0) {
			params.leftMargin = marginLeft;
		}
		if (paddingLeft > 0) {
			mTextTip.setPadding(paddingLeft, 0, 0, 0);
		}

		if (!needArrow) {
			mImageViewForward.setVisibility(View.GONE);
		}
		mTextTip.setText(text);
		if (textColor != null) {
			mTextTip.setTextColor(Color.parseColor(textColor));
		}

		
		
		// TextView.setTextSize with a bare number uses scaled-pixel units, so 14 means 14sp.
		mTextTip.setTextSize(textSize);

		mTextTip.setLayoutParams(params);
		
		
		
		// With no hint attribute, the value shows the default prompt "请选择".
		if (CommonUtility.isNull(textValueHint)){
			textValueHint = "请选择";
		}
		// One colour string drives both the value text and its hint, and Color.parseColor throws
		// IllegalArgumentException on a malformed string.
		if (textValutColor != null) {
			mTextValue.setTextColor(Color.parseColor(textValutColor));
			mTextValue.setHintTextColor(Color.parseColor(textValutColor));
		}
		
		// The value text's size comes from textSizeTip, not textSize.
		mTextValue.setTextSize(textSizeTip);

		mTextValue.setHint(textValueHint);

		// 将布局添加到当前自定义控件中
		addView(rl);

		// TypedArray是资源对象，要一定回收
		types.recycle();
	}

	public TextView getTextTip() {
		return mTextTip;
	}

	public TextView getTextValue() {
		return mTextValue;
	}

	public String getTextTipValue() {
		return CommonUtility.getText(mTextTip);
	}

	public String getTextValueValue() {
		return CommonUtility.getText(mTextValue);
	}

	public void setTextTipValue(String str) {
		this.mTextTip.setText(str);
	}

	public void setTextTipValue(int resId) {
		// Resolves the string through the Activity's resources before setting it.
		this.mTextTip.setText(mContext.getResources().getString(resId));
	}

	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		mTextTip.setCompoundDrawables(left, top, right, bottom);
	}

	public void setTextValueValue(String str) {
		this.mTextValue.setText(str);
	}

	public void setTextValueValue(int resId) {
		this.mTextValue.setText(mContext.getResources().getString(resId));
	}

}
