package cn.o.app.download;

import cn.o.app.queue.IQueueItem;

/**
 * 下载任务接口
 */
public interface IDownloadTask extends IQueueItem<IDownloadTask> {
    /**
     * 获取网络下载地址
     * 
     * @return 网络下载地址
     */
    public String getUrl();

    /**
     * 设置网络下载地址
     * 
     * @param url 网络下载地址
     */
    public void setUrl(String url);

    /**
     * 获取下载保存路径
     * 
     * @return 下载保存路径
     */
    public String getSavePath();

    /**
     * 设置下载保存路径
     * 
     * @param savePath 下载保存路径
     */
    public void setSavePath(String savePath);
}
