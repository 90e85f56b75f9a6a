/*
 * A text view used as a tab that can carry an explicit index for OTab.
 */
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标签栏中的一项; 选中状态由OTab以setSelected设定
 */
public class OTabItem extends TextView {
	/**
	 * -1表示未设定, OTab以其在标签栏中的位置为索引
	 */
	protected int mIndex = -1;

	public OTabItem(Context context) {
		super(context);
	}

	public OTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OTabItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * OTab uses this value on click only when it is 0 or more.
	 */
	public int getIndex() {
		return mIndex;
	}
}
