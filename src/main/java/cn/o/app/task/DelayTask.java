/*
 * Posts a runnable once to the main thread's handler after the given delay in milliseconds,
 * whatever thread start() is called on; stop() cancels it if it has not run yet, and a task
 * stopped first can never start.
 */
package cn.o.app.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务: 启动后延时在UI线程执行, 执行前可被停止
 */
public class DelayTask implements IStopable {
	protected Runnable mRunnable;
	protected int mDelay;
	protected boolean mStarted;
	protected boolean mStoped;
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param runnable 需执行的任务
	 * @param delay 延时(毫秒)
	 */
	public DelayTask(Runnable runnable, int delay) {
		mRunnable = runnable;
		mDelay = delay;
	}

	public boolean start() {
		if (mStarted || mStoped) {
			return false;
		}
		mStarted = true;
		mHandler.postDelayed(mRunnable, mDelay);
		return true;
	}

	@Override
	public boolean stop() {
		if (mStoped) {
			return false;
		}
		mStoped = true;
		mHandler.removeCallbacks(mRunnable);
		return true;
	}
}
