package com.mivatec.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.o.app.MainLooper;

import com.example.backend.BackendServer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared test support for the screens: the backend replacement for each test, signing in as a
 * user would, and following the activity a screen starts.
 */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * Starts the backend replacement on 127.0.0.1:80 with fresh seed state before each test and
	 * stops it after; the app's session from an earlier test is dropped.
	 */
	public static class Backend extends ExternalResource {
		@Override
		protected void before() throws Throwable {
			GlobalSettings.sToken = null;
			GlobalSettings.sUser = null;
			GlobalSettings.sUid = 0;
			// the app keeps its database helper in statics; each test has a database of its own
			for (Class<?> c : new Class<?>[] { DBUtil.class, BasicActivity.class }) {
				Field f = c.getDeclaredField("dbUtil");
				f.setAccessible(true);
				f.set(null, null);
			}
			BackendServer.start(80);
		}

		@Override
		protected void after() {
			BackendServer.stop();
		}
	}

	/**
	 * Signs in through LoginActivity with mobile and password as a user would, and returns the
	 * NavigateActivity it opens.
	 */
	public static NavigateActivity signIn(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(mobile);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return follow(login, NavigateActivity.class);
	}

	/**
	 * Idles until {@code from} started an activity, checks its class and creates it with that
	 * intent.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		ShadowActivity shadow = shadowOf(from);
		MainLooper.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
