/*
 * Lets a view in an activity's layout run page-style callbacks. The package-private dispatch
 * methods guard the public hooks with flags: onCreate runs once and first, onResume and onPause
 * alternate, and onDestroy runs at most once, only after a create and after a pause when resumed.
 * Once destroyed, start and resume calls do nothing. Activity launching, net tasks and toasts go
 * through the view's context, which must be an UmengWrapper or the cast throws ClassCastException.
 */
package cn.o.app.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.o.app.event.listener.OnActivityResultListener;
import cn.o.app.net.INetTask;

/**
 * 页面视图: 放在Activity布局中, 由所在的UmengWrapper驱动其生命周期
 * (onCreate, onStart, onResume, onPause, onDestroy), 返回键和Activity执行结果
 */
public class OStateView extends OView {

	protected boolean mCreated;
	protected boolean mResumed;
	protected boolean mDestroyed;

	public OStateView(Context context) {
		super(context);
	}

	public OStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 创建, 在此设定内容视图 */
	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * @return 是否拦截返回键
	 */
	public boolean onInterceptBackPressed() {
		return false;
	}

	public boolean isCreated() {
		return mCreated;
	}

	void dispatchCreate() {
		if (!mCreated && !mDestroyed) {
			mCreated = true;
			onCreate();
		}
	}

	void dispatchStart() {
		dispatchCreate();
		if (!mDestroyed) {
			// onStart has no flag and runs on each start dispatch.
			onStart();
		}
	}

	void dispatchResume() {
		dispatchCreate();
		if (!mResumed && !mDestroyed) {
			mResumed = true;
			onResume();
		}
	}

	void dispatchPause() {
		if (mResumed) {
			mResumed = false;
			onPause();
		}
	}

	void dispatchDestroy() {
		dispatchPause();
		// A view that was never created gets no onDestroy.
		if (mCreated && !mDestroyed) {
			mDestroyed = true;
			onDestroy();
		}
	}

	public Context getApplicationContext() {
		return getContext().getApplicationContext();
	}

	public void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	/**
	 * 通过所在Activity启动, 结果交给本视图的onActivityResult
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		((UmengWrapper) getContext()).startActivityForResult(intent, requestCode, new OnActivityResultListener() {
			@Override
			public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
				// Only this view's listener gets the result, since the activity keys listeners by
				// request code.
				OStateView.this.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 在所在Activity的网络队列中启动任务
	 */
	public void add(INetTask<?, ?> task) {
		((UmengWrapper) getContext()).add(task);
	}

	public void toast(String text) {
		((UmengWrapper) getContext()).toast(text);
	}

	public void toast(int resId) {
		((UmengWrapper) getContext()).toast(resId);
	}
}
