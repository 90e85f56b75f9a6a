/*
 * A page view with the same lifecycle and helpers as OStateView, adding nothing of its own beyond
 * forwarding the three view constructors.
 */
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 片段: 作为主界面分页的页面视图
 */
public class OFragment extends OStateView {

	public OFragment(Context context) {
		super(context);
	}

	public OFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
