/*
 * Shows one literature item passed in the intent and lets the user download its file and open it
 * as a PDF. A background thread runs a FileDownloader into the app file directory. Progress is
 * reported through a listener that posts messages to a main-thread handler, which moves the
 * progress bar. When the bar reaches its maximum, the handler stores the download URL as done in
 * default shared preferences and shows the read button. setReadClick runs on every resume and
 * after completion; it wires the read button only when a saved file's name appears in the URL and
 * the stored flag is set.
 */
package com.mivatec.skin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.weldevel.R;

import com.soltazo.common.utils.FilesUtil;
import com.mivatec.skin.downloadpdf.FileDownloader;
import com.mivatec.skin.extra.LiteratureExtra;
import com.mivatec.skin.net.entity.Literature;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.widget.MyProgressBar;

import java.io.File;
import java.text.DecimalFormat;

public class LiteratureDetailActivity extends BasicActivity {

	
	ImageView mImage;
	TextView mTitle, mDesc, mDownLoad, mRead;
	MyProgressBar mProgress;
	
	File file;
	String mRootPath;
	
	
	/**
	 * Reads the Literature object out of the intent extras; onCreate closes the screen if it is
	 * missing.
	 */
	LiteratureExtra extra = new LiteratureExtra();
	Literature mLiterautre;
	
	UIHandler mHandler = new UIHandler();
	/**
	 * Handler message codes: NORMAL carries a byte count under MESSAGE_KEY, and ERROR signals a
	 * failed download.
	 */
	private final int NORMAL = 9527;
	private final int ERROR = 250;
	private final String MESSAGE_KEY = "size"; 
	FileDownloader.DownloadProgressListener mDownloadProgressListener;
	SharedPreferences.Editor mEditor;
	Thread mThread;
	DownloadRunnableImpl mDownload;
	
	/**
	 * mOndestory makes the handler drop messages after onDestroy. mDownloadFile mirrors the stored
	 * completion flag for this URL.
	 */
	boolean mOndestory = false,mDownloadFile=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_literature_detail);
		Intent i = getIntent();
		extra.getFrom(i);
		mLiterautre = extra.getUser();
		if (mLiterautre == null) {
			finish();
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		mEditor = sp.edit();
		// The preference key is the download URL itself, so each literature item keeps its own
		// completion flag.
		mDownloadFile = sp.getBoolean(mLiterautre.Downlload_Url, false);
		mDownloadProgressListener = new DownloadProgressListenerImpl();

		mImage = findViewById(R.id.literature_image, ImageView.class);
		mTitle = findViewById(R.id.literature_title, TextView.class);
		mDesc = findViewById(R.id.literature_desc, TextView.class);
		mDownLoad = findViewById(R.id.literature_download, TextView.class);
		mProgress = findViewById(R.id.download_progress, MyProgressBar.class);
		mRead = findViewById(R.id.literature_read, TextView.class);

		mBitmapUtils.display(mImage, mLiterautre.Pic, new OBitmapLoadCallBack());
		mImage.setImageResource(R.drawable.ic_img_default);
		// A null or blank Pic keeps the default image. Otherwise a failed load also falls back to
		// the default.
		if (mLiterautre.Pic != null && !mLiterautre.Pic.trim().equals("")) {
			mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_img_default);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_img_default);
			mBitmapUtils.display(mImage, mLiterautre.Pic, new OBitmapLoadCallBack<View>(){
				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
					mImage.setImageResource(R.drawable.ic_img_default);
				}
			});
		} else {
			mImage.setImageResource(R.drawable.ic_img_default);
		}
		mRootPath = FilesUtil.getFilePath();
		file = new File(mRootPath);

		mTitle.setText(mLiterautre.Title);
		mDesc.setText("        " + mLiterautre.Desc);
		// The download button gets a listener only for a positive size.
		if (mLiterautre.Downlload_Size > 0) {
			mDownLoad.setText("下载并阅读("+ fileSize(mLiterautre.Downlload_Size)+")");
			mDownLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDownLoad.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					// Creates the save directory if it is missing; mkdir creates only the last
					// path level.
					if (!file.exists()) {
						file.mkdir();
					}
					download(mLiterautre.Downlload_Url, file);
				}
			});
		}
	}

	/**
	 * Formats a byte count with up to two decimals, in MB above 1000 KB and in KB otherwise. For
	 * example, 1536 bytes gives 1.5KB, and 2097152 bytes is 2048 KB, which gives 2MB.
	 */
	private String fileSize(long size) {
		String resource_size = "";  
		DecimalFormat dfm = new DecimalFormat("#.##");  
		if((size)/1024.0 > 1000){  
			resource_size = (dfm.format((size)/1024.0/1024.0) +"MB");
		}else{
			resource_size = (dfm.format((size)/1024.0) +"KB");
		}
		return resource_size;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks on every resume, so a file downloaded in an earlier session shows the read
		// button.
		setReadClick();
	}

	private void setReadClick() {
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (final File f : files) {
					// Matches by substring: the first file whose name appears in the download URL
					// is used. The stored flag must also be set, so a partial file alone does not
					// enable reading.
					if (mLiterautre.Downlload_Url.contains(f.getName()) && mDownloadFile) {
						mRead.setVisibility(View.VISIBLE);
						mDownLoad.setVisibility(View.GONE);
						mRead.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (f.exists()) {
									Uri path = Uri.fromFile(f);
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// Hands the file to an installed PDF viewer; if no app can
									// handle it, a toast says so.
									intent.setDataAndType(path, "application/pdf");
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(getContext(), "未找到可打开PDF文件的应用", Toast.LENGTH_SHORT).show();
										
									}
								}
							}
						});
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Each call starts a new thread. The runnable is kept so onDestroy can stop its downloader.
	 */
	private void download(String path, File saveDir) {
		mDownload = new DownloadRunnableImpl(path, saveDir);
		mThread = new Thread(mDownload);
		mThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOndestory = true;
		// A running download is stopped through the downloader, and then the thread is interrupted
		// and its reference dropped.
		if (mThread != null && mThread.isAlive()) {
			mDownload.stop();
			mThread.interrupt();
			mThread = null;
			if (mProgress.getProgress() != mProgress.getMax()) {
				int index = mLiterautre.Downlload_Url.lastIndexOf("/");
				//未下载完的文件不删除
				String errorfile = mLiterautre.Downlload_Url.substring(index);
			}
		}
	}
	
	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy are dropped, so no views are touched.
			if (mOndestory) {
				return ;
			}
			switch (msg.what) {
			case ERROR:
				Toast.makeText(getContext(), R.string.download_cancel, Toast.LENGTH_SHORT).show();
				mDownLoad.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				break;
			case NORMAL:
				long size = msg.getData().getLong(MESSAGE_KEY);
				// The byte count is cast to int for the bar, and completion means it equals the
				// max set from the file's raw size. With a max of 2048, a size of 1024 fills half
				// the bar and 2048 triggers completion.
				mProgress.setProgress((int) size);
				float percentFloat = (float) mProgress.getProgress() / mProgress.getMax();
				int percent = (int) (percentFloat * 100);
				
				if (mProgress.getProgress() == mProgress.getMax()) {
					//下载完成
					Toast.makeText(getContext(), R.string.download_success, Toast.LENGTH_SHORT).show();
					// apply writes the flag asynchronously, so mDownloadFile is also set at once
					// for the setReadClick call just below.
					mEditor.putBoolean(mLiterautre.Downlload_Url, true).apply();
					mDownloadFile = true;
					mProgress.setVisibility(View.GONE);
					mRead.setVisibility(View.VISIBLE);
					setReadClick();
				}
				break;
			default:
				// Any other message code only shows a short toast.
				Toast.makeText(getContext(), "......", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	private class DownloadProgressListenerImpl implements
			FileDownloader.DownloadProgressListener {
		/**
		 * 回调下载进度
		 * @param size  下载了多少
		 */
		@Override
		public void onDownloadSize(long size) {
			// Runs on the download thread. The size travels in the message data so the handler can
			// update views on the main thread.
			Message message = new Message();
			message.what = NORMAL;
			message.getData().putLong(MESSAGE_KEY, size);
			mHandler.sendMessage(message);
		}
	}
	
	private class DownloadRunnableImpl implements Runnable {
		private String path;
		private File SaveDir;
		
		FileDownloader fileDownloader;
		
		public DownloadRunnableImpl(String path, File SaveDir) {
			this.path = path;
			this.SaveDir = SaveDir;
		}
		
		public void stop(){
			// fileDownloader is null until run has created it, so calling stop earlier does
			// nothing.
			if (fileDownloader != null) {
				fileDownloader.stopDownload();
			}
		}

		@Override
		public void run() {
			try {
				// The progress max is set to the file's raw size before the download starts, so
				// the handler's completion check compares against it. Any exception posts ERROR,
				// which shows the cancel toast and brings the download button back.
				fileDownloader = new FileDownloader(getApplicationContext(), path, 1, SaveDir);
				// 设置进度条最大值
				mProgress.setMax(fileDownloader.getFileRawSize());
				fileDownloader.setDownloadProgressListener(mDownloadProgressListener);
				fileDownloader.startDownload();
			} catch (Exception e) {
				// 发送异常标志
				Message message = new Message();
				message.what = ERROR;
				mHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}
}
