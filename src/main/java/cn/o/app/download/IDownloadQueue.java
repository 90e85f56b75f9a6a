package cn.o.app.download;

import cn.o.app.queue.IQueue;

/**
 * 下载队列接口
 */
public interface IDownloadQueue extends IQueue {}
