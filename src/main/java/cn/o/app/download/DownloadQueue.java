package cn.o.app.download;

import cn.o.app.queue.Queue;

/**
 * 下载队列类
 */
public class DownloadQueue extends Queue implements IDownloadQueue {}
