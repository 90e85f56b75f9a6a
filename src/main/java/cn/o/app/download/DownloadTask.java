/*
 * Downloads one URL into a local file as a queue item, running the network work on an AsyncTask
 * created by start() and cancelled by stop(). A marker file, the save path plus MASK_EXT, is
 * created before the copy and deleted only after the copy finishes, so isDownloadComplete can tell
 * a finished file from a partial one. When the work ends, each registered IDownloadTaskListener
 * gets onComplete or onException, and then stop() is called.
 */
package cn.o.app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cn.o.app.event.Listener;
import cn.o.app.net.NetTask;
import cn.o.app.queue.QueueItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 下载任务类
 */
public class DownloadTask extends QueueItem<IDownloadTask> implements IDownloadTask {
    /**
     * 文件下载未完成结束的文件扩展名后缀
     */
    public static final String MASK_EXT = ".0";

    /**
     * 根据保存路径判定是否已成功下载完成该文件
     *
     * @param savePath 文件保存路径
     * @return 文件是否已成功下载完成
     */
    public static boolean isDownloadComplete(String savePath) {
        // True only when the file exists and its marker does not; for /sdcard/a.apk that means
        // /sdcard/a.apk.0 must be absent, so a copy cut off by an exception still counts as
        // incomplete.
        File file = new File(savePath);
        if (!file.exists()) {
            return false;
        } else {
            File maskFile = new File(savePath + MASK_EXT);
            if (maskFile.exists()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 网络下载地址
     */
    protected String mUrl;
    /**
     * 下载保存路径
     */
    protected String mSavePath;
    /**
     * 异步下载任务对象
     */
    protected DownloadAsyncTask mTask;

    public DownloadTask() {
        super();
    }

    public void addListener(DownloadTaskListener listener) {
        super.addListener(listener);
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setUrl(String url) {
        // Ignored once either inherited flag mStarted or mStoped is set, so the running download
        // keeps its address.
        if (!mStarted && !mStoped) {
            mUrl = url;
        }
    }

    @Override
    public String getSavePath() {
        return mSavePath;
    }

    @Override
    public void setSavePath(String savePath) {
        if (!mStarted && !mStoped) {
            mSavePath = savePath;
        }
    }

    @Override
    public boolean start() {
        // A new AsyncTask is made for each accepted start because an AsyncTask instance can
        // execute only once.
        boolean result = super.start();
        if (result) {
            mTask = new DownloadAsyncTask();
            mTask.execute();
        }
        return result;
    }

    @Override
    public boolean stop() {
        boolean result = super.stop();
        if (result) {
            if (mTask != null) {
                // cancel(true) may interrupt the background download thread.
                mTask.cancel(true);
            }
        }
        return result;
    }

    /**
     * 异步下载任务类
     */
    class DownloadAsyncTask extends AsyncTask<String, Integer, Object> {
        public DownloadAsyncTask() {
            super();
        }

        @Override
        protected Object doInBackground(String... paramters) {
            // The result is either the Exception that ended the work or a plain Object meaning
            // success; onPostExecute separates them with instanceof.
            Object result = null;
            try {
                ConnectivityManager connMgr = (ConnectivityManager)mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    File maskFile = new File(mSavePath + MASK_EXT);
                    // Created before the target is opened, so an exception during the copy skips
                    // the delete below and leaves the marker behind.
                    maskFile.createNewFile();
                    HttpURLConnection conn = (HttpURLConnection)(new URL(mUrl)).openConnection();
                    // Timeouts in milliseconds: 5 s to connect, 10 s per read.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    conn.setUseCaches(true);
                    conn.setDoOutput(false);
                    conn.connect();
                    byte[] buffer = new byte[1024];
                    int bufferIndex;
                    FileOutputStream fileOutputStream = null;
                    InputStream in = null;
                    try {
                        fileOutputStream = new FileOutputStream(mSavePath);
                        in = conn.getInputStream();
                        while ((bufferIndex = in.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, bufferIndex);
                        }
                    } finally {
                        // Nested finally blocks still close the input and disconnect even if an
                        // earlier close throws.
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } finally {
                                conn.disconnect();
                            }
                        }
                    }
                    maskFile.delete();
                    result = new Object();
                } else {
                    // No active connected network: nothing is written and this exception becomes
                    // the result.
                    result = new NetTask.ConnectNotFoundException();
                }
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Runs on the main thread; entries that are not IDownloadTaskListener are skipped.
            List<Listener> listeners = getListeners();
            for (Listener listener : listeners) {
                if (listener instanceof IDownloadTaskListener) {
                    IDownloadTaskListener targetListener = (IDownloadTaskListener)listener;
                    if (object instanceof Exception) {
                        targetListener.onException(DownloadTask.this, (Exception)object);
                    } else {
                        targetListener.onComplete(DownloadTask.this);
                    }
                }
            }
            // stop() follows every outcome, success or failure, after listeners are notified.
            stop();
        }
    }
}
