package cn.o.app.download;

/**
 * 下载队列所有者接口
 */
public interface IDownloadQueueOwner {
    /**
     * 获取对应的下载队列对象
     * 
     * @return 下载队列对象
     */
    public IDownloadQueue getDownloadQueue();
}
