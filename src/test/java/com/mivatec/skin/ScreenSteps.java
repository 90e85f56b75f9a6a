package com.mivatec.skin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.mivatec.skin.net.SysUploadPicTask;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps of the screens' tests beside TestApp's: the personal page, coming back to a screen, the
 * gallery and an uploaded picture.
 */
final class ScreenSteps {

	private ScreenSteps() {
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

	/** A picture of 16 pixels a side, uploaded through the app's SysUploadPicTask; its stored name. */
	static String uploadPicture(String token) throws Exception {
		File picture = File.createTempFile("upload", ".jpg");
		writePicture(picture);
		SysUploadPicTask.SysUploadPicRequest upload = new SysUploadPicTask.SysUploadPicRequest();
		upload.token = token;
		upload.pic = picture;
		return TestApp.send(RuntimeEnvironment.getApplication(), new SysUploadPicTask(), upload).Res;
	}

	private static void writePicture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2E7DD7);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
