package cn.o.app.queue;

import cn.o.app.context.IContextOwner;
import cn.o.app.event.IDispatcher;

/**
 * 队列项目接口
 */
public interface IQueueItem<ITEM> extends IDispatcher, IContextOwner {
	/**
	 * 启动项目
	 *
	 * @return 仅在首次启动时返回true
	 */
	public boolean start();

	/**
	 * 停止项目
	 *
	 * @return 仅在首次停止时返回true
	 */
	public boolean stop();

	public boolean isStoped();

	/**
	 * 设定项目所在队列, 项目停止时离开它
	 */
	public void setQueue(IQueue queue);
}
