/*
 * Holds popup helpers: a factory for a wrap-content popup that takes focus and closes on outside
 * touches, and an empty dialog-dismiss hook.
 */
package com.mivatec.skin.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Util {

	/**
	 * 可获得焦点, 点击外部消失的弹出窗口
	 */
	public static PopupWindow getPopWindow(Context context) {
		PopupWindow pop = new PopupWindow(context);
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup receive key events, so the back key closes it.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 有背景时点击外部才会消失
		pop.setBackgroundDrawable(new ColorDrawable(0));
		return pop;
	}

	/**
	 * 关闭等待对话框: 没有经本类显示的对话框, 无可关闭
	 */
	public static void dismissDialog() {
	}
}
