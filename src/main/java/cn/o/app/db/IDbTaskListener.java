/*
 * Listener that computes a task's output in the background and then receives the completed result.
 */
package cn.o.app.db;

import cn.o.app.queue.IQueueItemListener;

public interface IDbTaskListener<INPUT, OUTPUT> extends IQueueItemListener<IDbTask<INPUT, OUTPUT>> {
	public OUTPUT doInBackground(IDbTask<INPUT, OUTPUT> task, INPUT input) throws Exception;

	public void onComplete(IDbTask<INPUT, OUTPUT> task, OUTPUT result);
}
