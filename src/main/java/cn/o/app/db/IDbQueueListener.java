/*
 * Marker interface for listeners of a database queue.
 */
package cn.o.app.db;

import cn.o.app.queue.IQueueListener;

public interface IDbQueueListener extends IQueueListener {

}
