package com.mivatec.skin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import cn.o.app.MainLooper;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;

import com.example.backend.BackendServer;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.CommunityCommentAddTask;
import com.mivatec.skin.net.CommunityTopicAddTask;
import com.soltazo.common.handler.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The others in the chat and notice tests, acting through the app's own request code: a patient
 * who registers, asks the seed doctor and writes to him (RequestTaskIntercept, as
 * CreateQuestionActivity and the chat screens send), doctors who post and comment in the
 * community (the community tasks); and the push service that hands the messages to
 * MessageReceiver.
 */
public final class Patients {

	/** The seed doctor 13800000001 / doctor0001. */
	public static final long DOCTOR = 10001;

	/** The patient's session with the server. */
	public final String token;

	private Patients(String token) {
		this.token = token;
	}

	/** Registers a patient with an SMS code and gives the account a name. */
	public static Patients register(String mobile, String name) throws Exception {
		Map<String, Object> code = new HashMap<String, Object>();
		code.put("api", "ConfirmCode.Get");
		code.put("mobile", mobile);
		code.put("ConfirmCodeType", 0);
		call(code);
		Map<String, Object> reg = new HashMap<String, Object>();
		reg.put("api", "User.Regist");
		reg.put("mobile", mobile);
		reg.put("pwd", "patient01");
		reg.put("User_Type", 1);
		reg.put("confirmCode", BackendServer.lastSmsCode(mobile));
		JSONObject user = call(reg).getJSONObject("Res");
		Patients p = new Patients(user.getString("Token"));
		Map<String, Object> set = new HashMap<String, Object>();
		set.put("api", "User.Set");
		set.put("token", p.token);
		set.put("Name", name);
		call(set);
		return p;
	}

	/** Asks the seed doctor, appointed as CreateQuestionActivity does; returns the qid. */
	public long ask(String content) throws Exception {
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("api", "Question.Set");
		q.put("token", token);
		q.put("Content", content);
		q.put("Age", 30);
		q.put("Sex", 1);
		q.put("Status", 2);
		q.put("Is_Appoint", 1);
		q.put("Doctor_Uid", DOCTOR);
		return call(q).getJSONObject("Res").getLong("Qid");
	}

	/** Writes to the doctor in the chat of the question, as the chat screens send. */
	public void say(long qid, String text) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("api", "Dialog.Send");
		m.put("token", token);
		m.put("qid", qid);
		m.put("Uid", DOCTOR);
		m.put("Content", text);
		call(m);
	}

	/** The messages of the question as the patient's chat reads them (Answer.Session.Get), newest first. */
	public JSONArray messages(long qid) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("api", "Answer.Session.Get");
		m.put("token", token);
		m.put("qid", qid);
		m.put("pagesize", 50);
		try {
			return call(m).getJSONObject("Res").getJSONArray("Session");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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

	/**
	 * Hands every message waiting for uid to MessageReceiver, as the push service does, and waits
	 * for the receipts the receiver sends back; returns how many.
	 */
	public static int deliverPushes(long uid) {
		Context context = RuntimeEnvironment.getApplication();
		int n = 0;
		for (String payload : BackendServer.pendingPushes(uid)) {
			Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10001);
			intent.putExtra("payload", payload.getBytes());
			context.sendBroadcast(intent);
			n++;
		}
		MainLooper.idleUntil(() -> BackendServer.pendingPushes(uid).isEmpty());
		return n;
	}

	/** Signs another user in with the server (User.Login, the password's md5 as LoginActivity sends it); returns the token. */
	public static String login(String mobile, String password) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("api", "User.Login");
		m.put("mobile", mobile);
		m.put("pwd", OUtil.md5(password));
		return call(m).getJSONObject("Res").getString("Token");
	}

	/** A doctor posts a topic in the case plate, as the publish screen sends it; returns its tid. */
	public static long post(String token, long uid, String title) {
		CommunityTopicAddTask.CommunityTopicAddRequest req = new CommunityTopicAddTask.CommunityTopicAddRequest();
		req.uid = uid;
		req.pid = 1;
		req.title = title;
		req.content = title;
		req.token = token;
		return Patients.send(new CommunityTopicAddTask(), req).data.tid;
	}

	/** A doctor comments on the topic, as the topic screen sends it; returns the comment id. */
	public static long comment(String token, long uid, long tid, String text) {
		CommunityCommentAddTask.CommunityCommentAddRequest req = new CommunityCommentAddTask.CommunityCommentAddRequest();
		req.tid = (int) tid;
		req.pid = 1;
		req.uid = uid;
		req.content = text;
		req.token = token;
		return Patients.send(new CommunityCommentAddTask(), req).data.id;
	}

	/** Runs one of the app's request tasks and waits for its answer. */
	public static <Q, R> R send(NetTask<Q, R> task, Q request) {
		final Object[] failed = new Object[1];
		task.setContext(RuntimeEnvironment.getApplication());
		task.setRequest(request);
		task.addListener(new NetTaskListener<Q, R>() {
			@Override
			public void onException(INetTask<Q, R> t, Exception e) {
				failed[0] = e;
			}

			@Override
			public void onComplete(INetTask<Q, R> t, R response) {
			}
		});
		task.start();
		MainLooper.idleUntil(() -> task.getResponse() != null || failed[0] != null);
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
		return task.getResponse();
	}

	/** One request through the app's request code; its answer must be ResultCode 200. */
	static JSONObject call(Map<String, Object> params) throws Exception {
		final Object[] out = new Object[1];
		Context context = RuntimeEnvironment.getApplication();
		RequestTaskIntercept.requestIntercept(context, "mf_test/handler.aspx",
				new RequestHandler(context, data -> out[0] = data == null ? "" : data), false, params);
		MainLooper.idleUntil(() -> out[0] != null);
		JSONObject json = new JSONObject(out[0].toString());
		assertEquals(json.toString(), 200, json.getInt("ResultCode"));
		return json;
	}
}
