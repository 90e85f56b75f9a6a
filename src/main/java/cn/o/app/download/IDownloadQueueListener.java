package cn.o.app.download;

import cn.o.app.queue.IQueueListener;

/**
 * 下载队列监听器接口
 */
public interface IDownloadQueueListener extends IQueueListener {}
