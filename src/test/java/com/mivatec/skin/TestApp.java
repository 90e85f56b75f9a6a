package com.mivatec.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.MainLooper;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.queue.Queue;

import com.example.backend.BackendServer;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.receiver.MessageReceiver;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.widget.ItemView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared test support for the screens: the backend replacement for each test, signing in as a
 * user would, following the activity a screen or a notification starts, reading and tapping what
 * a screen, a dialog or a list shows, and requests sent through the app's own request code.
 */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * Starts the backend replacement on 127.0.0.1:80 with fresh seed state before each test and
	 * stops it after, closing the test's windows; what the app kept from an earlier test (its
	 * session, balance, unread count, answer drafts, home page) is dropped.
	 */
	public static class Backend extends ExternalResource {
		@Override
		protected void before() throws Throwable {
			GlobalSettings.sToken = null;
			GlobalSettings.sUser = null;
			GlobalSettings.sUid = 0;
			GlobalSettings.sYue = null;
			GlobalSettings.login_type = 0;
			MessageReceiver.noReadCount = 0;
			ZhiliaofanganActivity.sDrafts.clear();
			// the app keeps its database helper and the home page's data in statics; each test has
			// a database of its own and starts without the home page
			for (Field f : new Field[] { DBUtil.class.getDeclaredField("dbUtil"),
					BasicActivity.class.getDeclaredField("dbUtil"), GlobalSettings.class.getDeclaredField("sHomePageData") }) {
				f.setAccessible(true);
				f.set(null, null);
			}
			BackendServer.start(80);
		}

		@Override
		protected void after() {
			BackendServer.stop();
			// the screens' timers (a code's resend countdown, the success page's clock) tick on
			// after the test: with the test's windows closed, a tick only changes views that are
			// no longer shown, and lays out no screen while the next test is being set up
			WindowManagerGlobal.getInstance().closeAll(null, null, null);
			MainLooper.idleUntil(() -> true);
		}
	}

	/**
	 * Signs in through LoginActivity with mobile and password as a user would, and returns the
	 * NavigateActivity it opens.
	 */
	public static NavigateActivity signIn(String mobile, String password) {
		return follow(loginScreen(mobile, password), NavigateActivity.class);
	}

	/** LoginActivity, with the mobile and password typed and 登录 tapped. */
	public static LoginActivity loginScreen(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enter(login, R.id.edit_username, mobile);
		enter(login, R.id.edit_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/**
	 * Idles until {@code from} started an activity, checks its class and creates it with that
	 * intent.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Like follow, but returns the controller, so that the screen can be resumed or left later. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		ShadowActivity shadow = shadowOf(from);
		MainLooper.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** The newest notification, once one is shown. */
	public static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		MainLooper.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		return shown.get(shown.size() - 1);
	}

	/** Taps the notification: checks the screen its intent names and creates it with that intent. */
	public static <T extends Activity> T follow(Notification n, Class<T> expected) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until the screen's own requests (those on its net queue) are answered, as a user waits for it to load. */
	public static void answered(BasicActivity screen) {
		MainLooper.idleUntil(() -> ((Queue) screen.getNetQueue()).size() == 0);
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		ShadowActivity result = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
	}

	/** Types the text into the field. */
	public static void enter(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The value an item row (ItemView) shows. */
	public static String value(Activity activity, int id) {
		return ((ItemView) activity.findViewById(id)).getTextValueValue();
	}

	/** The shown view under root whose text is exactly text, or null. */
	public static View find(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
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

	/** Taps the text under root (the view itself, or its parent where the text takes no taps). */
	public static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view reads " + text, v);
		if (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		MainLooper.idleUntil(() -> true);
	}

	/** Taps the text in the dialog on top (an action sheet, an alert), once it shows. */
	public static void tapDialog(String text) {
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(dialogView(), text) != null);
		tap(dialogView(), text);
	}

	/** The view of the dialog on top. */
	private static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : dialog.getWindow().getDecorView();
	}

	/** Every text a view shows, its children's joined by line breaks. */
	public static String texts(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * The position of the first row of the list that shows the text, or -1. The list is laid out
	 * first, as on a tall screen, so that its rows show its adapter's present data.
	 */
	public static int position(ListView list, String text) {
		layOut(list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (texts(rowView(list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** The row at position as the list shows it: its view on screen, else as its adapter draws it. */
	public static View rowView(ListView list, int position) {
		int child = position - list.getFirstVisiblePosition();
		if (child >= 0 && child < list.getChildCount()) {
			return list.getChildAt(child);
		}
		return list.getAdapter().getView(position, null, list);
	}

	/** The row of the list that shows the text, once it shows. */
	public static View row(ListView list, String text) {
		MainLooper.idleUntil(() -> position(list, text) >= 0);
		return rowView(list, position(list, text));
	}

	/** Taps the row of the list that shows the text, as a user's tap on it; returns the row. */
	public static View tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = position(list, text);
		assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
		return row;
	}

	/** Every text the rows of the list show. */
	public static String shown(ListView list) {
		MainLooper.idleUntil(() -> true);
		layOut(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(texts(rowView(list, i)));
		}
		return sb.toString();
	}

	/** The texts of one view of each row of the list (rows without it left out), in order. */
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

	/**
	 * A request with these names and values through the app's request code, as its screens send
	 * it (RequestTaskIntercept); its reply.
	 */
	public static JSONObject api(Object... namesAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		Object[] reply = new Object[1];
		Context context = RuntimeEnvironment.getApplication();
		RequestTaskIntercept.requestIntercept(context, "mf_test/handler.aspx",
				new RequestHandler(context, data -> reply[0] = data == null ? "" : data), false, params);
		MainLooper.idleUntil(() -> reply[0] != null);
		try {
			return new JSONObject(reply[0].toString());
		} catch (Exception e) {
			throw new AssertionError("no answer to " + params, e);
		}
	}

	/** A request as api sends it, whose answer must be ResultCode 200. */
	public static JSONObject call(Object... namesAndValues) {
		JSONObject json = api(namesAndValues);
		assertEquals(json.toString(), 200, json.optInt("ResultCode"));
		return json;
	}

	/**
	 * Sends a request through one of the app's tasks and returns the answer: from the activity's
	 * queue when owner is one of the app's screens, else on the application's context.
	 */
	public static <Q, R> R send(Context owner, NetTask<Q, R> task, Q request) {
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
		if (owner instanceof BasicActivity) {
			((BasicActivity) owner).add(task);
		} else {
			task.setContext(RuntimeEnvironment.getApplication());
			task.start();
		}
		MainLooper.idleUntil(() -> out[0] != null);
		if (out[0] instanceof Exception) {
			throw new AssertionError((Exception) out[0]);
		}
		@SuppressWarnings("unchecked")
		R response = (R) out[0];
		return response;
	}
}
