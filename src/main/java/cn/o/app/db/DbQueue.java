/*
 * Concrete queue type marked as a database queue, adding no behaviour.
 */
package cn.o.app.db;

import cn.o.app.queue.Queue;

public class DbQueue extends Queue implements IDbQueue {
}
