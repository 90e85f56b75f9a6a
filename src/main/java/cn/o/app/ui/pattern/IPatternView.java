package cn.o.app.ui.pattern;

/**
 * 锁屏界面
 */
public interface IPatternView {
	/** 关闭解锁界面 */
	void finish();
	/** 刷新解锁界面 */
	void refresh();
	/** 输入的密码是否正确 */
	boolean isPatternRight();
	/** 忘记密码 */
	void forget();
}
