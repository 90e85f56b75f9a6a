package cn.o.app.net;

import cn.o.app.queue.QueueItemListener;

/**
 * 网络任务监听器基类
 */
public abstract class NetTaskListener<REQUEST, RESPONSE> extends QueueItemListener<INetTask<REQUEST, RESPONSE>>
		implements INetTaskListener<REQUEST, RESPONSE> {
}
