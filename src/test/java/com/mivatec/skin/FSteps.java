package com.mivatec.skin;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.MainLooper;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTask;
import cn.o.app.net.NetTaskListener;

import com.example.backend.BackendServer;
import com.mivatec.skin.ui.BasicActivity;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.share.ShareQQUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the treatment, community and information screens share: reading and tapping
 * texts, the rows of a pull-to-refresh list, a request sent through the app's own task, and the
 * last message handed to the QQ share stand-in.
 */
public final class FSteps {

	private FSteps() {
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The view under root whose text is exactly text. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view reads " + text, v);
		v.performClick();
	}

	/** The view under root that reads text, once it shows. */
	public static View waitFor(View root, String text) {
		MainLooper.idleUntil(() -> find(root, text) != null);
		return find(root, text);
	}

	/** Taps a text of the dialog shown last (an action sheet, an alert). */
	public static void tapDialog(String text) {
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.getWindow().getDecorView(), text);
	}

	/** The list of a pull-to-refresh list view, once it holds at least rows rows (headers count). */
	public static ListView rows(Activity activity, int id, int rows) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getListView();
		MainLooper.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	/** The row at position as the list shows it: its view on screen, else as its adapter draws it. */
	public static View rowView(ListView list, int position) {
		int child = position - list.getFirstVisiblePosition();
		if (list.getChildCount() > 0 && child >= 0 && child < list.getChildCount()) {
			return list.getChildAt(child);
		}
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the row of list that shows text, or -1. */
	public static int position(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (find(rowView(list, i), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The row of list that shows text, once it shows. */
	public static View row(ListView list, String text) {
		MainLooper.idleUntil(() -> position(list, text) >= 0);
		return rowView(list, position(list, text));
	}

	/** Taps the row of list that shows text, as a user's tap on it; returns the row. */
	public static View tapRow(ListView list, String text) {
		MainLooper.idleUntil(() -> position(list, text) >= 0);
		int position = position(list, text);
		View row = rowView(list, position);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return row;
	}

	/** The texts of one view of each row of list (rows without it left out), in order. */
	public static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View t = rowView(list, i).findViewById(id);
			if (t instanceof TextView) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	/** Sends a request through one of the app's tasks, from the activity's queue; returns the answer. */
	public static <Q, R> R send(BasicActivity activity, NetTask<Q, R> task, Q request) {
		Object[] out = new Object[1];
		task.setRequest(request);
		task.addListener(new NetTaskListener<Q, R>() {
			@Override
			public void onComplete(INetTask<Q, R> t, R response) {
				out[0] = response;
			}

			@Override
			public void onException(INetTask<Q, R> t, Exception e) {
				out[0] = e;
			}
		});
		activity.add(task);
		MainLooper.idleUntil(() -> out[0] != null);
		if (out[0] instanceof Exception) {
			throw new AssertionError((Exception) out[0]);
		}
		@SuppressWarnings("unchecked")
		R response = (R) out[0];
		return response;
	}

	/**
	 * Hands the newest message waiting for uid to MessageReceiver, as the push service does (a
	 * reservation's status is one the app sends no receipt for, so it stays in the waiting list).
	 */
	public static void pushNewest(long uid) {
		List<String> waiting = BackendServer.pendingPushes(uid);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", waiting.get(waiting.size() - 1).getBytes());
		context.sendBroadcast(intent);
	}

	/** The parameters of the last share handed to the QQ stand-in. */
	public static Bundle lastQqShare(Activity activity) throws Exception {
		Object tencent = ShareQQUtils.getInstance(activity).getTencent();
		Field f = tencent.getClass().getDeclaredField("mLastShare");
		f.setAccessible(true);
		return (Bundle) f.get(tencent);
	}
}
