package cn.o.app.net;

import cn.o.app.queue.Queue;

/**
 * 网络任务队列
 */
public class NetQueue extends Queue implements INetQueue {
}
