package cn.o.app.queue;

/**
 * 队列项目监听器基类
 */
public abstract class QueueItemListener<ITEM> implements IQueueItemListener<ITEM> {
}
