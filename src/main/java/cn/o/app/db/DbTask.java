/*
 * Queue item that runs its listeners' work on an AsyncTask when started. In the background, each
 * IDbTaskListener is asked in turn for an output. Then, on the main thread, each of these
 * listeners is told of completion or failure, and the task stops itself. Input and output can only
 * be set before start or stop.
 */
package cn.o.app.db;

import android.os.AsyncTask;

import cn.o.app.event.Listener;
import cn.o.app.queue.QueueItem;

import java.util.List;

public class DbTask<INPUT, OUTPUT> extends QueueItem<IDbTask<INPUT, OUTPUT>> implements IDbTask<INPUT, OUTPUT> {
	protected DbAsyncTask mTask;
	protected INPUT mInput;
	protected OUTPUT mOutput;

	public void addListener(DbTaskListener<INPUT, OUTPUT> listener) {
		super.addListener(listener);
	}

	@Override
	public INPUT getInput() {
		return mInput;
	}

	@Override
	public void setInput(INPUT input) {
		// Ignored once the inherited started or stopped flag is set.
		if (!mStarted && !mStoped) {
			mInput = input;
		}
	}

	@Override
	public OUTPUT getOutput() {
		return mOutput;
	}

	@Override
	public void setOutput(OUTPUT output) {
		if (!mStarted && !mStoped) {
			mOutput = output;
		}
	}

	@Override
	public boolean start() {
		boolean result = super.start();
		// The background task is created only when the inherited start succeeded.
		if (result) {
			mTask = new DbAsyncTask();
			mTask.execute();
		}
		return result;
	}

	@Override
	public boolean stop() {
		boolean result = super.stop();
		if (result) {
			// Cancels only when no output has been stored yet.
			if (mOutput == null) {
				if (mTask != null) {
					mTask.cancel(true);
				}
			}
		}
		return result;
	}

	class DbAsyncTask extends AsyncTask<String, Integer, Object> {

		// Runs the listeners in turn until one returns a non-null output;
		// an exception thrown by a listener becomes the result.
		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(String... paramters) {
			try {
				Object result = null;
				List<Listener> listeners = getListeners();
				for (Listener listener : listeners) {
					if (listener instanceof IDbTaskListener) {
						IDbTaskListener<INPUT, OUTPUT> taskListener = (IDbTaskListener<INPUT, OUTPUT>) listener;
						result = taskListener.doInBackground(DbTask.this, getInput());
						if (result != null)
							break;
					}
				}
				mOutput = (OUTPUT) result;
				return result;
			}
			catch (Exception e) {
				return e;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			List<Listener> listeners = getListeners();
			for (Listener listener : listeners) {
				if (listener instanceof IDbTaskListener) {
					IDbTaskListener<INPUT, OUTPUT> taskListener = (IDbTaskListener<INPUT, OUTPUT>) listener;
					// A null result, meaning no listener returned an output, is reported as a
					// NullPointerException.
					if (result == null) {
						taskListener.onException(DbTask.this, new NullPointerException());
					}
					else if (result instanceof Exception) {
						taskListener.onException(DbTask.this, (Exception) result);
					}
					else {
						taskListener.onComplete(DbTask.this, getOutput());
					}
				}
			}
			// Stops the item after every listener has been notified.
			stop();
		}
	}
}
