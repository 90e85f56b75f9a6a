/*
 * Lets an object supply the View that stands for it.
 */
package cn.o.app.ui;

import android.view.View;

/**
 * 可转化为View的对象
 */
public interface IView {
	public View toView();
}
