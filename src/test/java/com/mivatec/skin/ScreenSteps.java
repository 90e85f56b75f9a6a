package com.mivatec.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.o.app.MainLooper;

import com.example.backend.BackendServer;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.util.GlobalSettings;
import com.soltazo.common.handler.RequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps of the account, profile and wallet screens' tests: open the screen another one started
 * (keeping its controller, to come back to it), hand a finished screen's result back to its
 * caller, type into fields, tap the texts of dialogs, play the gallery and the push service.
 */
final class ScreenSteps {

	private ScreenSteps() {
	}

	/** Like TestApp.follow, but returns the controller, so that the screen can be resumed later. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		ShadowActivity shadow = shadowOf(from);
		MainLooper.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Taps the main screen's 我的 tab: the personal page shows and resumes. */
	static NavigateActivity personalTab(NavigateActivity main) {
		((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
		return main;
	}

	/** The user comes back to the screen: it is paused and resumed. */
	static <T extends Activity> T back(ActivityController<T> screen) {
		return screen.pause().resume().get();
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	static void returnTo(Activity caller, Activity finished) {
		ShadowActivity result = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
	}

	static void enter(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A request of the signed-in user as the app's screens send it (RequestTaskIntercept); its reply. */
	static JSONObject api(Activity activity, String api) {
		return api(activity, "api", api, "token", GlobalSettings.sToken);
	}

	/** A request with these names and values as the app's screens send it; its reply. */
	static JSONObject api(Activity activity, Object... namesAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		JSONObject[] reply = new JSONObject[1];
		RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
				new RequestHandler(activity, result -> reply[0] = (JSONObject) result), false, params);
		MainLooper.idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	/**
	 * The gallery, a device app, answers the screen's pick with a new picture file; when the
	 * screen then asks the crop app, it writes the picture to the crop's output.
	 */
	static void galleryPicks(Activity activity, boolean thenCrop) throws Exception {
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(pick, shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(activity.getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
		writePicture(picture);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		if (thenCrop) {
			Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(crop, shadowOf(activity).getNextStartedActivity());
			Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writePicture(new File(output.getPath()));
			shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		}
	}

	private static void writePicture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2E7DD7);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Hands the messages waiting for uid to MessageReceiver, as the push service does. */
	static void deliverPushes(long uid) {
		Context context = RuntimeEnvironment.getApplication();
		for (String payload : BackendServer.pendingPushes(uid)) {
			Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10001);
			intent.putExtra("payload", payload.getBytes());
			context.sendBroadcast(intent);
		}
		MainLooper.idleUntil(() -> true);
	}

	/** Waits for a dialog to show and taps the view showing the text in it. */
	static void tapInDialog(String text) {
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		tap(ShadowDialog.getLatestDialog(), text);
	}

	static void tap(Dialog dialog, String text) {
		View v = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	static View find(View root, String text) {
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
}
