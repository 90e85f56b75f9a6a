package com.mivatec.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.MainLooper;

import com.example.backend.BackendServer;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.handler.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the doctor's questions and answers do around their job: a patient who
 * registers, asks and evaluates through the app's own request code, and finding what a list or a
 * dialog shows.
 */
public final class DoctorQaSteps {

	public static final String DOCTOR_MOBILE = "13800000001";
	public static final String DOCTOR_PASSWORD = "doctor0001";
	public static final long DOCTOR = 10001;

	private DoctorQaSteps() {
	}

	/** A patient of the backend, asking as CreateQuestionActivity sends. */
	public static final class Patient {
		public final long uid;
		public final String token;

		Patient(long uid, String token) {
			this.uid = uid;
			this.token = token;
		}

		/** Registers with an SMS code and names the account. */
		public static Patient register(String mobile, String name) throws Exception {
			call(params("api", "ConfirmCode.Get", "mobile", mobile, "ConfirmCodeType", 0));
			JSONObject user = call(params("api", "User.Regist", "mobile", mobile, "pwd", "patient01", "User_Type", 1,
					"confirmCode", BackendServer.lastSmsCode(mobile))).getJSONObject("Res");
			Patient p = new Patient(user.getLong("Uid"), user.getString("Token"));
			call(params("api", "User.Set", "token", p.token, "Name", name));
			return p;
		}

		/** A question open to every doctor, with its symptom; returns its qid. */
		public long ask(String content, String symptom) throws Exception {
			return call(params("api", "Question.Set", "token", token, "Content", content, "Sex", 1, "Age", 25,
					"Symptom", symptom)).getJSONObject("Res").getLong("Qid");
		}

		/** A question to the seed doctor, who has it at once. */
		public long askDoctor(String content) throws Exception {
			return call(params("api", "Question.Set", "token", token, "Content", content, "Sex", 1, "Age", 30,
					"Status", 2, "Is_Appoint", 1, "Doctor_Uid", DOCTOR)).getJSONObject("Res").getLong("Qid");
		}

		/** Writes to the seed doctor in the chat of the question, as the chat screens send. */
		public void say(long qid, String text) throws Exception {
			call(params("api", "Dialog.Send", "token", token, "qid", qid, "Uid", DOCTOR, "Content", text));
		}

		/** Evaluates the answer of a question, as CreateProjectCommentActivity sends. */
		public void appraise(long qid, String content, int level) throws Exception {
			call(params("api", "Answer.Appraise.Set", "token", token, "qid", qid, "content", content, "level", level));
		}
	}

	/** The seed doctor's queue, after signing in, opened from the home page as he would. */
	public static DoctorQuestionActivity queue() {
		NavigateActivity main = TestApp.signIn(DOCTOR_MOBILE, DOCTOR_PASSWORD);
		main.findViewById(R.id.doctor).performClick();
		return TestApp.follow(main, DoctorQuestionActivity.class);
	}

	/** The detail of the question a row of the screen's list shows, opened by tapping it. */
	public static QuestionDetailActivity open(Activity from, int listId, String content) {
		tapRow(((PullToRefreshListView) from.findViewById(listId)).getListView(), content);
		return TestApp.follow(from, QuestionDetailActivity.class);
	}

	/** Logs a user in through the API as LoginActivity sends (md5 of the password); returns the token. */
	public static String login(String mobile, String password) throws Exception {
		StringBuilder md5 = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
			md5.append(String.format("%02x", b));
		}
		return call(params("api", "User.Login", "mobile", mobile, "pwd", md5.toString())).getJSONObject("Res")
				.getString("Token");
	}

	/** The seed doctor answers his question through the API, as ZhiliaofanganActivity sends. */
	public static void answer(String doctorToken, long qid, String malady, String drug) throws Exception {
		call(params("api", "Answer.Set", "token", doctorToken, "Qid", qid, "Malady", malady, "Disease_Inference", "",
				"Is_Hide_Answer", 0, "TreatMentsCount", 1, "Drug_0", drug, "Advice_0", "每日两次"));
		call(params("api", "Question.Set", "token", doctorToken, "qid", qid, "Status", 3));
	}

	/** The question as the backend now holds it, fetched as the app's screens do. */
	public static JSONObject question(long qid, String token) throws Exception {
		return call(params("api", "Question.Get", "token", token, "qids", qid)).getJSONArray("Res").getJSONObject(0);
	}

	public static Map<String, Object> params(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One request through the app's request code; its answer must be ResultCode 200. */
	public static JSONObject call(Map<String, Object> params) throws Exception {
		final Object[] out = new Object[1];
		Context context = RuntimeEnvironment.getApplication();
		RequestTaskIntercept.requestIntercept(context, "mf_test/handler.aspx",
				new RequestHandler(context, data -> out[0] = data == null ? "" : data), false, params);
		MainLooper.idleUntil(() -> out[0] != null);
		JSONObject json = new JSONObject(out[0].toString());
		assertEquals(json.toString(), 200, json.getInt("ResultCode"));
		return json;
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

	/** The row of a list that shows the text, once the list has laid it out. */
	public static View row(ListView list, String text) {
		final View[] found = new View[1];
		MainLooper.idleUntil(() -> {
			layOut(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Every text the rows of a list show, once it has laid them out. */
	public static String shown(ListView list) {
		MainLooper.idleUntil(() -> true);
		layOut(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(texts(list.getChildAt(i)));
		}
		return sb.toString();
	}

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** Taps the row of a list that shows the text. */
	public static void tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
	}

	/** Taps the text in the dialog on top, once it shows. */
	public static void tapDialog(String text) {
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = view(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** The view showing exactly this text, clickable itself or through its parent. */
	public static View view(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root.isClickable() || !(root.getParent() instanceof View) ? root : (View) root.getParent();
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View v = view(group.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
