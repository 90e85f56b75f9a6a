/*
 * Queue item contract holding an input value and an output value.
 */
package cn.o.app.db;

import cn.o.app.queue.IQueueItem;

public interface IDbTask<INPUT, OUTPUT> extends IQueueItem<IDbTask<INPUT, OUTPUT>> {
	public INPUT getInput();

	public void setInput(INPUT input);

	public OUTPUT getOutput();

	public void setOutput(OUTPUT output);
}
