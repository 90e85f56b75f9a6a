/*
 * Holds one user's lock-screen settings (user id, enabled flag, period and password) and persists
 * them through a Context; load also takes a tag, save does not.
 */
package cn.o.app.ui.pattern;

import android.content.Context;

import cn.o.app.io.INoProguard;

/**
 * 用户锁屏设置
 */
public interface IPatternSettings extends INoProguard {
	void setUserId(String userId);
	String getUserId();
	void setEnabled(boolean enabled);
	/** 是否启用了锁屏 */
	boolean isEnabled();
	void setPeriod(int period);
	/** 获取锁屏周期 */
	int getPeriod();
	/** 设置密码 */
	void setPassword(String password);
	/** 获取密码 */
	String getPassword();
	/** 载入设置 */
	boolean load(Context context, String tag);
	boolean save(Context context);
}
