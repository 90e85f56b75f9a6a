/*
 * Tracks the one-way run state of a queue item and keeps a registry of listeners grouped by type.
 * start() succeeds once and never after stop(); stop() succeeds once and asks the owning queue, if
 * one is set, to remove the item. Two parallel lists hold each listener and its type at the same
 * index, so every add and remove changes both lists together. Getters build new lists, so callers
 * may change listeners while iterating a result.
 */
package cn.o.app.queue;

import android.content.Context;

import cn.o.app.event.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 队列项目基类: 状态(启动/停止), 上下文及按类型分组的监听器
 */
public class QueueItem<ITEM> implements IQueueItem<ITEM> {
	protected boolean mStarted;
	protected boolean mStoped;
	protected Context mContext;
	protected IQueue mQueue;

	/** 监听器及其类型, 下标一一对应; 类型为null表示默认类型 */
	private final List<String> mTypes = new ArrayList<String>();
	private final List<Listener> mListeners = new ArrayList<Listener>();

	@Override
	public boolean start() {
		if (mStarted || mStoped) {
			return false;
		}
		mStarted = true;
		return true;
	}

	@Override
	public boolean stop() {
		if (mStoped) {
			return false;
		}
		// The flag is set before the queue call, so a nested stop() made during removal returns
		// false.
		mStoped = true;
		if (mQueue != null) {
			mQueue.remove(this);
		}
		return true;
	}

	@Override
	public boolean isStoped() {
		return mStoped;
	}

	@Override
	public void setQueue(IQueue queue) {
		mQueue = queue;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public Listener getListener() {
		return getListener(null);
	}

	@Override
	public Listener getListener(String type) {
		List<Listener> listeners = getListeners(type);
		// Returns the first listener added under the type, or null when there is none.
		return listeners.isEmpty() ? null : listeners.get(0);
	}

	@Override
	public List<Listener> getListeners() {
		return new ArrayList<Listener>(mListeners);
	}

	@Override
	public List<Listener> getListeners(String type) {
		List<Listener> result = new ArrayList<Listener>();
		for (int i = 0; i < mListeners.size(); i++) {
			// Types match by equals, with a null type matching only null.
			if (same(type, mTypes.get(i))) {
				result.add(mListeners.get(i));
			}
		}
		return result;
	}

	@Override
	public <T extends Listener> List<T> getListeners(Class<T> type) {
		return filter(getListeners(), type);
	}

	@Override
	public <T extends Listener> List<T> getListeners(String type, Class<T> listenerType) {
		return filter(getListeners(type), listenerType);
	}

	@Override
	public void setListener(Listener listener) {
		setListener(null, listener);
	}

	@Override
	public void setListener(String type, Listener listener) {
		// Replaces every listener of the type with this one; a null listener just clears the type.
		removeAllListeners(type);
		addListener(type, listener);
	}

	@Override
	public void addListener(Listener listener) {
		addListener(null, listener);
	}

	@Override
	public void addListener(String type, Listener listener) {
		// A listener is kept once per type but may be registered under several types; a null
		// listener is ignored.
		if (listener != null && !hasListener(type, listener)) {
			mTypes.add(type);
			mListeners.add(listener);
		}
	}

	@Override
	public boolean hasListener(Listener listener) {
		return mListeners.contains(listener);
	}

	@Override
	public boolean hasListener(String type, Listener listener) {
		return getListeners(type).contains(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		int i;
		// Removes every entry equal to the listener under any type, searching again after each
		// removal so both lists stay aligned.
		while ((i = mListeners.indexOf(listener)) >= 0) {
			mListeners.remove(i);
			mTypes.remove(i);
		}
	}

	@Override
	public void removeListener(String type, Listener listener) {
		// Walks backwards so a removal does not shift entries not yet checked; this overload
		// matches the listener by identity, not equals.
		for (int i = mListeners.size() - 1; i >= 0; i--) {
			if (mListeners.get(i) == listener && same(type, mTypes.get(i))) {
				mListeners.remove(i);
				mTypes.remove(i);
			}
		}
	}

	@Override
	public void removeAllListeners() {
		mListeners.clear();
		mTypes.clear();
	}

	@Override
	public void removeAllListeners(String type) {
		for (int i = mListeners.size() - 1; i >= 0; i--) {
			if (same(type, mTypes.get(i))) {
				mListeners.remove(i);
				mTypes.remove(i);
			}
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static <T extends Listener> List<T> filter(List<Listener> listeners, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Listener listener : listeners) {
			if (type.isInstance(listener)) {
				result.add(type.cast(listener));
			}
		}
		return result;
	}
}
