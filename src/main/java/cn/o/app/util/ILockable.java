/*
 * Lets an object's locked flag be read and set.
 */
package cn.o.app.util;

/**
 * 可被锁定接口
 */
public interface ILockable {
	boolean isLocked();
	void setLocked(boolean locked);
}
