/*
 * Dialog that each constructor sets up through init: cancelable by back key and outside touches,
 * no title bar, and a transparent background. Helpers stretch the window to full width and set its
 * animations, and the typed findViewById returns null unless the view exists and is an instance of
 * a non-null class.
 */
package cn.o.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog封装,增加了一些api
 * 
 */
public class ODialog extends Dialog implements IViewFinder
{

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ODialog(Context context)
	{
		super(context);
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public ODialog(Context context, int theme)
	{
		super(context, theme);
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 */
	public ODialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		init();
	}

	/**
	 * 初始化
	 */
	protected void init()
	{
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Runs from the constructor before any content is set, as Android requires for
		// requestFeature.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void requestLayout()
	{
		Window window = getWindow();
		// Reuses the current height attribute, so only the width changes.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				window.getAttributes().height);
	}

	public void setWindowAnimations(int resId)
	{
		Window window = getWindow();
		window.setWindowAnimations(resId);
	}

	@Override
	public <T extends View> T findViewById(int id, Class<T> cls)
	{
		View v = findViewById(id);
		if (v != null && cls != null)
		{
			if (!cls.isInstance(v))
			{
				v = null;
			}
		} else
		{
			v = null;
		}
		return (T) v;
	}
}
