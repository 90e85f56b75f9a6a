package cn.o.app.queue;

import cn.o.app.event.Listener;

/**
 * 队列监听器标记接口
 */
public interface IQueueListener extends Listener {
}
