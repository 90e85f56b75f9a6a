/*
 * Base listener class combining queue item callbacks with database task callbacks.
 */
package cn.o.app.db;

import cn.o.app.queue.QueueItemListener;

public abstract class DbTaskListener<INPUT, OUTPUT> extends QueueItemListener<IDbTask<INPUT, OUTPUT>> implements
		IDbTaskListener<INPUT, OUTPUT> {
}
