/*
 * Abstract base for download listeners with an empty onException, leaving onComplete to
 * subclasses.
 */
package cn.o.app.download;

import cn.o.app.queue.QueueItemListener;

/**
 * 下载任务监听器类
 */
public abstract class DownloadTaskListener extends QueueItemListener<IDownloadTask> implements
        IDownloadTaskListener {
    @Override
    public void onException(IDownloadTask item, Exception exception) {}
}
