package cn.o.app.queue;

/**
 * 队列接口: 加入的项目即被启动, 项目停止后离开队列
 */
public interface IQueue {
	/**
	 * 加入并启动项目
	 *
	 * @param item 需要加入的项目
	 * @return 是否加入成功
	 */
	public boolean add(IQueueItem<?> item);

	/**
	 * 移除项目(不停止它)
	 *
	 * @param item 需要移除的项目
	 */
	public void remove(IQueueItem<?> item);

	/**
	 * 停止并移除所有项目, 被停止项目的监听器不再被调用
	 */
	public void clear();
}
