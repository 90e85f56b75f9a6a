package cn.o.app.download;

import cn.o.app.queue.IQueueItemListener;

/**
 * 下载任务监听器接口
 */
public interface IDownloadTaskListener extends IQueueItemListener<IDownloadTask> {
    /**
     * 当下载任务完成时发生
     * 
     * @param item 下载任务
     */
    public void onComplete(IDownloadTask item);
}
