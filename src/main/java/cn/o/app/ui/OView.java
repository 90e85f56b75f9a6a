/*
 * RelativeLayout base view whose constructors each end by calling the empty onCreate hook, with
 * null attributes from the one-argument form. setContentView replaces all children with a view or
 * inflated layout, and the typed findViewById returns a matching view, any found view when the
 * class is null, or null.
 */
package cn.o.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout封装，定义了创建逻辑 通过IViewFinder的findViewById可以解决控件强制转换的问题，提高代码可读性
 * 
 */
public class OView extends RelativeLayout implements IView, IViewFinder
{

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public OView(Context context)
	{
		super(context);
		onCreate(context, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public OView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onCreate(context, attrs);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public OView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		onCreate(context, attrs);
	}

	/**
	 * Runs before a subclass's own field initializers and constructor body, so overrides cannot
	 * rely on those fields yet.
	 */
	protected void onCreate(Context context, AttributeSet attrs)
	{
	}

	public void setContentView(View view)
	{
		removeAllViews();
		this.addView(view);
	}

	public void setContentView(int layoutResID)
	{
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, this);
	}

	@Override
	public <T extends View> T findViewById(int id, Class<T> cls)
	{
		View v = findViewById(id);
		if (v != null)
		{
			if (cls == null || cls.isInstance(v))
			{
				return (T) v;
			}
		}
		return null;
	}

	@Override
	public View toView()
	{
		return this;
	}
}
