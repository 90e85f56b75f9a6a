/*
 * Marker interface tagging a queue as a database queue.
 */
package cn.o.app.db;

import cn.o.app.queue.IQueue;

public interface IDbQueue extends IQueue {
}
