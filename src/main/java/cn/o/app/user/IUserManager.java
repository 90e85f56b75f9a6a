package cn.o.app.user;

/**
 * 用户管理接口
 */
public interface IUserManager {
	/** 判断是否已完成登录 */
	boolean isLogined();
	/** 获取已登陆用户id */
	String getLoginedUserId();
	/** 登陆 */
	boolean login(String userId);
	/** 登出 */
	boolean logout();
}
