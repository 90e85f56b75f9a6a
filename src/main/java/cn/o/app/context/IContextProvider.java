/*
 * Single accessor contract for objects that expose an Android Context.
 */
package cn.o.app.context;

import android.content.Context;

public interface IContextProvider {
	public Context getContext();
}
