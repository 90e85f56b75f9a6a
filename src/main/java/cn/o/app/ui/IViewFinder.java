/*
 * Typed view lookup, implemented by UmengWrapper.
 */
package cn.o.app.ui;

import android.view.View;

/**
 * 按类型查找控件, 类型不符时返回null
 */
public interface IViewFinder {
	public <T extends View> T findViewById(int id, Class<T> cls);
}
