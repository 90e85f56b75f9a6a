/*
 * Base activity that owns a lazily created net queue and drives every OStateView found in its
 * window. setContentView creates them; onStart and onResume reach only views whose whole ancestor
 * chain is VISIBLE, while onPause and onDestroy reach all of them. Results of activities started
 * with a listener are routed by request code to that listener, and the back key is first offered
 * to created page views.
 */
package cn.o.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.o.app.event.listener.OnActivityResultListener;
import cn.o.app.net.INetQueue;
import cn.o.app.net.INetQueueOwner;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类: 持有网络任务队列, 驱动布局中页面视图(OStateView)的生命周期,
 * 并把Activity执行结果交给发起请求的媒体任务或页面视图
 */
public class UmengWrapper extends Activity implements INetQueueOwner, IViewFinder {

	protected INetQueue mNetQueue;

	/** 处于onResume与onPause之间 */
	private boolean mForeground;

	/** 等待结果的监听器, 按请求码; 同一请求码的新请求替换旧的 */
	protected SparseArray<OnActivityResultListener> mResultListeners = new SparseArray<OnActivityResultListener>();

	/**
	 * 版本更新回调
	 */
	public interface VersionUpdateListener {
		/** 有新版本 */
		public void onYes();

		/** 没有新版本 */
		public void onNo();

		/** 选择立即更新 */
		public void onUpdate();

		/** 选择暂不更新 */
		public void onUpdateCancel();
	}

	public Context getContext() {
		return this;
	}

	@Override
	public INetQueue getNetQueue() {
		if (mNetQueue == null) {
			mNetQueue = new NetQueue();
		}
		return mNetQueue;
	}

	/**
	 * 以当前Activity为上下文, 在其网络队列中启动任务
	 */
	public void add(INetTask<?, ?> task) {
		// The context is set before adding so the task already has it when the queue receives it.
		task.setContext(this);
		getNetQueue().add(task);
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id, Class<T> cls) {
		View v = findViewById(id);
		// A view of another type gives null; a null cls skips the check.
		if (v != null && cls != null && !cls.isInstance(v)) {
			v = null;
		}
		return (T) v;
	}

	/**
	 * 返回键拦截: 默认询问布局中的页面视图, 任一返回true即拦截
	 *
	 * @return 是否拦截(拦截后不关闭Activity)
	 */
	public boolean onInterceptBackPressed() {
		for (OStateView view : getStateViews()) {
			// Views are asked in tree order, parents before children, and the first true stops the
			// search.
			if (view.isCreated() && view.onInterceptBackPressed()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!onInterceptBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * 启动Activity并在其结果返回时通知监听器
	 */
	public void startActivityForResult(Intent intent, int requestCode, OnActivityResultListener listener) {
		startActivityForResult(intent, requestCode);
		// Stored under the request code after launching; put replaces any listener already waiting
		// on that code.
		mResultListeners.put(requestCode, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResultListener listener = mResultListeners.get(requestCode);
		if (listener != null) {
			// Removed before the call, so each registration fires at most once and a listener may
			// register again from inside its callback.
			mResultListeners.remove(requestCode);
			listener.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every page view in the new content is created right after the layout is set, before
		// onStart.
		createStateViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		createStateViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		createStateViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (OStateView view : getStateViews(true)) {
			view.dispatchStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mForeground = true;
		for (OStateView view : getStateViews(true)) {
			view.dispatchResume();
		}
	}

	@Override
	protected void onPause() {
		mForeground = false;
		// All page views are paused, shown or not; dispatchPause skips those not resumed.
		for (OStateView view : getStateViews()) {
			view.dispatchPause();
		}
		super.onPause();
	}

	/**
	 * 页面视图显示与否改变后调用(如切换标签): 隐藏的页面暂停, 显示中的页面在本Activity处于前台时恢复
	 */
	protected void onStateViewsShownChanged() {
		List<OStateView> shown = getStateViews(true);
		for (OStateView view : getStateViews()) {
			if (!shown.contains(view)) {
				view.dispatchPause();
			} else if (mForeground) {
				view.dispatchResume();
			}
		}
	}

	@Override
	protected void onDestroy() {
		for (OStateView view : getStateViews()) {
			view.dispatchDestroy();
		}
		super.onDestroy();
	}

	protected void createStateViews() {
		for (OStateView view : getStateViews()) {
			view.dispatchCreate();
		}
	}

	/**
	 * 当前窗口中的全部页面视图(含嵌套的)
	 */
	protected List<OStateView> getStateViews() {
		return getStateViews(false);
	}

	/**
	 * @param shownOnly 只要显示中的页面视图(随本Activity启动和恢复的只有它们)
	 */
	private List<OStateView> getStateViews(boolean shownOnly) {
		List<OStateView> views = new ArrayList<OStateView>();
		// peekDecorView does not create the decor, so before any content is set the list is empty.
		View decor = getWindow() == null ? null : getWindow().peekDecorView();
		if (decor != null) {
			collectStateViews(decor, views, shownOnly);
		}
		return views;
	}

	private static void collectStateViews(View view, List<OStateView> views, boolean shownOnly) {
		// An invisible or gone view prunes its whole subtree, so page views nested in a hidden
		// container count as not shown.
		if (shownOnly && view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof OStateView) {
			views.add((OStateView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectStateViews(group.getChildAt(i), views, shownOnly);
			}
		}
	}
}
