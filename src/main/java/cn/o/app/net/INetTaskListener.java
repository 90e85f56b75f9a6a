package cn.o.app.net;

import cn.o.app.queue.IQueueItemListener;

/**
 * 网络任务监听器接口, 回调都在UI线程
 */
public interface INetTaskListener<REQUEST, RESPONSE> extends IQueueItemListener<INetTask<REQUEST, RESPONSE>> {
	/**
	 * 响应已解析; 是否成功由调用者检查响应的结果码
	 */
	public void onComplete(INetTask<REQUEST, RESPONSE> task, RESPONSE response);
}
