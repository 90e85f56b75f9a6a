/*
 * Contract for objects that expose a database queue.
 */
package cn.o.app.db;

public interface IDbQueueOwner {
	public IDbQueue getDbQueue();
}
