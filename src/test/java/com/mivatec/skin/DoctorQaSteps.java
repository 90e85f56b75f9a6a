package com.mivatec.skin;

import android.app.Activity;

import com.soltazo.common.pullrefresh.PullToRefreshListView;

import org.json.JSONObject;

/**
 * What the tests of the doctor's questions and answers do around their job: the seed doctor's
 * queue and the questions it lists, and his answers as the answer screen sends them.
 */
public final class DoctorQaSteps {

	public static final String DOCTOR_MOBILE = "13800000001";
	public static final String DOCTOR_PASSWORD = "doctor0001";

	private DoctorQaSteps() {
	}

	/** The seed doctor's queue, after signing in, opened from the home page as he would. */
	public static DoctorQuestionActivity queue() {
		NavigateActivity main = TestApp.signIn(DOCTOR_MOBILE, DOCTOR_PASSWORD);
		main.findViewById(R.id.doctor).performClick();
		return TestApp.follow(main, DoctorQuestionActivity.class);
	}

	/** The detail of the question a row of the screen's list shows, opened by tapping it. */
	public static QuestionDetailActivity open(Activity from, int listId, String content) {
		TestApp.tapRow(((PullToRefreshListView) from.findViewById(listId)).getListView(), content);
		return TestApp.follow(from, QuestionDetailActivity.class);
	}

	/** The seed doctor answers his question through the API, as ZhiliaofanganActivity sends. */
	public static void answer(String doctorToken, long qid, String malady, String drug) {
		TestApp.call("api", "Answer.Set", "token", doctorToken, "Qid", qid, "Malady", malady, "Disease_Inference", "",
				"Is_Hide_Answer", 0, "TreatMentsCount", 1, "Drug_0", drug, "Advice_0", "每日两次");
		TestApp.call("api", "Question.Set", "token", doctorToken, "qid", qid, "Status", 3);
	}

	/** The question as the backend now holds it, fetched as the app's screens do. */
	public static JSONObject question(long qid, String token) throws Exception {
		return TestApp.call("api", "Question.Get", "token", token, "qids", qid).getJSONArray("Res").getJSONObject(0);
	}
}
