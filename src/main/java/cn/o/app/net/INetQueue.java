package cn.o.app.net;

import cn.o.app.queue.IQueue;

/**
 * 网络任务队列标记接口
 */
public interface INetQueue extends IQueue {
}
