package cn.o.app.ui.pattern;

/**
 * 密码提供者接口
 */
public interface IPatternDataProvider {
	/** 是否启用了锁屏 */
	boolean isPatternEnabled();
	/** 是否已完成登陆 */
	boolean isLogined();
	/** 获取用户昵称 */
	String getNickName();
	/** 获取锁屏周期 */
	long getPatternPeriod();
	/** 是否已设置密码 */
	boolean hasPattern();
	/** 密码是否正确 */
	boolean isPatternRight(String pattern);
	/** 忘记密码 */
	void forgetPattern();
}
