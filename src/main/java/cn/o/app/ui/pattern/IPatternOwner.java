package cn.o.app.ui.pattern;

public interface IPatternOwner {
	/**
	 * Supplies the lock-screen view whose finish, refresh and forget drive unlocking.
	 */
	IPatternView newPattern();
	/** 停用锁屏 */
	void disablePattern(long period);
	/** 启用锁屏 */
	void enablePattern();
	/** 显示窗口 */
	void showPattern();
	/** 隐藏窗口 */
	void hidePattern();
	/** 执行锁屏检查 */
	void doCheckPattern();
	/** 检查是否需要显示锁屏 */
	boolean checkPattern();
}
