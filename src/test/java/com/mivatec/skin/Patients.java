package com.mivatec.skin;

import android.content.Context;
import android.content.Intent;

import cn.o.app.MainLooper;
import cn.o.app.util.OUtil;

import com.example.backend.BackendServer;
import com.mivatec.skin.net.CommunityCommentAddTask;
import com.mivatec.skin.net.CommunityTopicAddTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The others in the tests, acting through the app's own request code: a patient who registers,
 * asks the seed doctor or every doctor, writes to him and evaluates his answer
 * (RequestTaskIntercept, as CreateQuestionActivity and the chat screens send), another user who
 * signs in, doctors who post and comment in the community (the community tasks); and the push
 * service that hands the messages to MessageReceiver.
 */
public final class Patients {

	/** The seed doctor 13800000001 / doctor0001. */
	public static final long DOCTOR = 10001;

	/** The patient's account. */
	public final long uid;

	/** The patient's session with the server. */
	public final String token;

	private Patients(long uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	/** Registers a patient with an SMS code and gives the account a name, sex and birthday. */
	public static Patients register(String mobile, String name) {
		TestApp.call("api", "ConfirmCode.Get", "mobile", mobile, "ConfirmCodeType", 0);
		JSONObject user = TestApp.call("api", "User.Regist", "mobile", mobile, "pwd", "patient01", "User_Type", 1,
				"confirmCode", BackendServer.lastSmsCode(mobile)).optJSONObject("Res");
		Patients p = new Patients(user.optLong("Uid"), user.optString("Token"));
		TestApp.call("api", "User.Set", "token", p.token, "Name", name, "Sex", 1, "Birth", "1990-01-01");
		return p;
	}

	/** Asks the seed doctor, appointed as CreateQuestionActivity does; he has it at once. Returns the qid. */
	public long askDoctor(String content) {
		return TestApp.call("api", "Question.Set", "token", token, "Content", content, "Age", 30, "Sex", 1,
				"Status", 2, "Is_Appoint", 1, "Doctor_Uid", DOCTOR).optJSONObject("Res").optLong("Qid");
	}

	/** A question open to every doctor, with its symptom; returns its qid. */
	public long ask(String content, String symptom) {
		return TestApp.call("api", "Question.Set", "token", token, "Content", content, "Sex", 1, "Age", 25,
				"Symptom", symptom).optJSONObject("Res").optLong("Qid");
	}

	/** Writes to the doctor in the chat of the question, as the chat screens send. */
	public void say(long qid, String text) {
		TestApp.call("api", "Dialog.Send", "token", token, "qid", qid, "Uid", DOCTOR, "Content", text);
	}

	/** Evaluates the answer of a question, as CreateProjectCommentActivity sends. */
	public void appraise(long qid, String content, int level) {
		TestApp.call("api", "Answer.Appraise.Set", "token", token, "qid", qid, "content", content, "level", level);
	}

	/** The messages of the question as the patient's chat reads them (Answer.Session.Get), newest first. */
	public JSONArray messages(long qid) {
		return TestApp.call("api", "Answer.Session.Get", "token", token, "qid", qid, "pagesize", 50)
				.optJSONObject("Res").optJSONArray("Session");
	}

	/** Whether the patient's chat of the question holds a message with this text. */
	public boolean sees(long qid, String text) {
		JSONArray m = messages(qid);
		for (int i = 0; i < m.length(); i++) {
			if (text.equals(m.optJSONObject(i).optString("Content"))) {
				return true;
			}
		}
		return false;
	}

	/** Signs another user in with the server (User.Login, the password's md5 as LoginActivity sends it); returns the token. */
	public static String login(String mobile, String password) {
		return TestApp.call("api", "User.Login", "mobile", mobile, "pwd", OUtil.md5(password)).optJSONObject("Res")
				.optString("Token");
	}

	/**
	 * Hands every message waiting for uid to MessageReceiver, as the push service does, and waits
	 * for the receipts the receiver sends back; returns how many.
	 */
	public static int deliverPushes(long uid) {
		List<String> waiting = BackendServer.pendingPushes(uid);
		for (String payload : waiting) {
			push(payload);
		}
		MainLooper.idleUntil(() -> BackendServer.pendingPushes(uid).isEmpty());
		return waiting.size();
	}

	/**
	 * Hands the newest message waiting for uid to MessageReceiver, as the push service does (a
	 * reservation's status is one the app sends no receipt for, so it stays in the waiting list).
	 */
	public static void pushNewest(long uid) {
		List<String> waiting = BackendServer.pendingPushes(uid);
		push(waiting.get(waiting.size() - 1));
	}

	private static void push(String payload) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes());
		context.sendBroadcast(intent);
	}

	/** A doctor posts a topic in the case plate (病例讨论), as the publish screen sends it; returns its tid. */
	public static long post(String token, long uid, String title, String content) {
		CommunityTopicAddTask.CommunityTopicAddRequest req = new CommunityTopicAddTask.CommunityTopicAddRequest();
		req.uid = uid;
		req.pid = 1;
		req.title = title;
		req.content = content;
		req.token = token;
		return TestApp.send(null, new CommunityTopicAddTask(), req).data.tid;
	}

	/** A doctor comments on the topic, as the topic screen sends it; returns the comment id. */
	public static long comment(String token, long uid, long tid, String text) {
		CommunityCommentAddTask.CommunityCommentAddRequest req = new CommunityCommentAddTask.CommunityCommentAddRequest();
		req.tid = (int) tid;
		req.pid = 1;
		req.uid = uid;
		req.content = text;
		req.token = token;
		return TestApp.send(null, new CommunityCommentAddTask(), req).data.id;
	}
}
