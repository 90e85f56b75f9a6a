/*
 * Serves the chat and relationship calls of the handler API against the shared Store, which serve
 * guards with the server lock while each method runs. Each method first resolves the caller from
 * the token with BackendServer.auth. Question chat lives in s.sessions: send appends to it,
 * sessionGet pages it, and sessionReceived marks entries read. Pushed messages live in s.messages,
 * which messageReceived and history read. send also stamps Last_Session_Time on both sides'
 * relationships, which relationList then sorts by.
 */
package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chat records of a question, pushed messages and their receipts, and the relationship list. */
final class ChatApi {

	private ChatApi() {
	}

	/**
	 * Keys must be lowercase, because route lowercases the api parameter before it looks the
	 * handler up.
	 */
	static void register(Map<String, Api> m) {
		m.put("dialog.send", ChatApi::send);
		m.put("answer.session.get", ChatApi::sessionGet);
		m.put("answer.session.received", ChatApi::sessionReceived);
		m.put("message.received", ChatApi::messageReceived);
		m.put("message.gethistory", ChatApi::history);
		m.put("relationship.getlist", ChatApi::relationList);
		m.put("relationship.get", ChatApi::relationGet);
		m.put("relationship.set", ChatApi::relationSet);
	}

	/**
	 * One chat message: text (Content), a picture uploaded before (Pic) or voice (the psv file).
	 * The receiver gets message 3000; Res is the time it was kept.
	 */
	private static Object send(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long qid = r.lng("qid", 0);
		long to = r.lng("Uid", 0);
		// A qid of 0 means a direct message that belongs to no question.
		Store.Question q = qid == 0 ? null : s.questions.get(qid);
		if (qid != 0 && q == null) {
			throw new ApiError(-1006, "问题ID不存在");
		}
		if (q != null) {
			long patient = q.q.optLong("Uid"), doctor = q.q.optLong("Doctor_Uid");
			if (u.uid() != patient && u.uid() != doctor) {
				throw new ApiError(1014, "无对话权限");
			}
			// Inside a question, a Uid that is absent or equal to the sender is replaced by the
			// other participant. For example, with patient 5 and doctor 9, sender 9 sends to 5.
			if (to == 0 || to == u.uid()) {
				to = u.uid() == patient ? doctor : patient;
			}
		}
		// This check also rejects a direct message that has no Uid, and any receiver missing from
		// the store.
		if (to == 0 || to == u.uid() || !s.users.containsKey(to)) {
			throw new ApiError(1014, "无对话权限");
		}
		// Outside a question, sending is allowed only if a relationship exists under the key
		// receiver:sender.
		JSONObject rs = s.relationships.get(to + ":" + u.uid());
		if (q == null && rs == null) {
			throw new ApiError(1014, "无对话权限");
		}
		JSONObject m = new JSONObject();
		m.put("id", s.nextId());
		m.put("Qid", qid);
		m.put("Uid", u.uid());
		m.put("Receive_Uid", to);
		m.put("User_Type", u.type());
		m.put("Session_Type", 0);
		m.put("Is_Received", 0);
		m.put("Content", "");
		m.put("FilePath", "");
		m.put("Pic", new JSONArray());
		// The content kinds are checked in a fixed order: voice wins over Pic, and Pic wins over
		// Content. A request carrying both Pic and Content keeps only the pictures.
		Req.Upload voice = r.file("psv");
		if (voice != null) {
			m.put("type", 3);
			// the app records its voice as .amr
			m.put("FilePath", FileApi.keep(s, "v", voice) + ".amr");
			m.put("FileLength", r.str("FileLength", "0"));
		} else if (r.has("Pic")) {
			m.put("type", 2);
			m.put("Pic", BackendServer.array(r.list("Pic")));
		} else if (r.has("Content")) {
			m.put("type", 1);
			m.put("Content", r.str("Content"));
		} else {
			throw new ApiError(-1002, "发送内容不能为空");
		}
		String time = Store.now();
		m.put("CreateTime", time);
		s.sessions.add(m);
		// Stamping both directions moves this pair to the top of relationList for either user.
		s.relate(u.uid(), to, 2).put("Last_Session_Time", time);
		s.relate(to, u.uid(), 2).put("Last_Session_Time", time);
		// The push carries the whole message as a JSON string, and the question id as text.
		Map<String, Object> v = new HashMap<>();
		v.put("content", m.toString());
		v.put("sender.uid", u.uid());
		v.put("receiver.uid", to);
		v.put("question.qid", String.valueOf(qid));
		s.push(to, u.uid(), 3000, v);
		return time;
	}

	/**
	 * Only the question's patient (Uid) or doctor (Doctor_Uid) passes this check.
	 */
	private static Store.Question participant(Store s, Store.User u, long qid) throws ApiError {
		Store.Question q = s.questions.get(qid);
		if (q == null) {
			throw new ApiError(-1006, "问题ID不存在");
		}
		if (q.q.optLong("Uid") != u.uid() && q.q.optLong("Doctor_Uid") != u.uid()) {
			throw new ApiError(-1015, "权限错误");
		}
		return q;
	}

	/** The messages of a question, newest first, the page after startid; with the viewer's unread count. */
	private static Object sessionGet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		Store.Question q = participant(s, u, r.lng("qid", 0));
		long start = r.lng("startid", 0);
		int size = r.integer("pagesize", 10);
		JSONArray page = new JSONArray();
		int unread = 0;
		// send appends messages, so walking backwards returns the newest first. The unread count
		// covers every message of the question, not only the page.
		for (int i = s.sessions.size() - 1; i >= 0; i--) {
			JSONObject m = s.sessions.get(i);
			if (m.optLong("Qid") != q.qid()) {
				continue;
			}
			if (m.optLong("Receive_Uid") == u.uid() && m.optInt("Is_Received") == 0) {
				unread++;
			}
			// A startid of 0 starts from the newest message; otherwise only ids below startid
			// qualify. A pagesize of 0 or less means no limit.
			if ((start == 0 || m.optLong("id") < start) && (size <= 0 || page.length() < size)) {
				page.put(m);
			}
		}
		// UnRead is a one-element array pairing the qid with its count.
		JSONArray unRead = new JSONArray().put(new JSONObject().put("key", q.qid()).put("value", unread));
		return new JSONObject().put("Session", page).put("UnRead", unRead);
	}

	private static Object sessionReceived(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		List<Long> ids = r.longs("ids");
		int n = 0;
		for (JSONObject m : s.sessions) {
			// Only unread messages addressed to the caller change state. Resending the same ids
			// therefore adds 0 to the returned count.
			if (ids.contains(m.optLong("id")) && m.optLong("Receive_Uid") == u.uid() && m.optInt("Is_Received") == 0) {
				m.put("Is_Received", 1);
				n++;
			}
		}
		return n;
	}

	/** The receipt MessageReceiver sends for a pushed message. */
	private static Object messageReceived(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long id = r.lng("id", 0);
		for (JSONObject m : s.messages) {
			// A message addressed to someone else fails with the same -1006 as an id that does not
			// exist.
			if (m.optLong("id") == id && m.optLong("to") == u.uid()) {
				m.put("Is_Received", 1);
				return 1;
			}
		}
		throw new ApiError(-1006, "消息不存在");
	}

	/** Every message between the viewer and uid, as pushed: Content holds the Key/Value array. */
	private static Object history(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long other = r.lng("uid", 0);
		JSONArray out = new JSONArray();
		for (JSONObject m : s.messages) {
			long to = m.optLong("to"), from = m.optLong("from");
			// Only entries that carry a kv array are listed, in store order, and in both
			// directions between the two users.
			if (m.has("kv") && ((to == u.uid() && from == other) || (to == other && from == u.uid()))) {
				JSONObject o = new JSONObject();
				o.put("id", String.valueOf(m.optLong("id")));
				o.put("Is_Received", String.valueOf(m.optInt("Is_Received")));
				o.put("Content", m.getJSONArray("kv").toString());
				o.put("CreateTime", m.optString("CreateTime"));
				out.put(o);
			}
		}
		return out;
	}

	// ---- relationships ----

	private static Object relationList(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		String key = r.str("keyword", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject rs : s.relationships.values()) {
			Store.User other = s.users.get(rs.optLong("RSUid"));
			// Only rows owned by the viewer are listed, and only while the other user still
			// exists.
			if (rs.optLong("Uid") != u.uid() || other == null) {
				continue;
			}
			// Each filter applies only when its parameter is present.
			if ((r.has("RSUser_Type") && other.type() != r.integer("RSUser_Type", 0))
					|| (r.has("IS_RSAcceptMSG") && rs.optInt("IS_RSAcceptMSG") != r.integer("IS_RSAcceptMSG", 0))
					|| (r.has("RSSource") && rs.optInt("RSSource") != r.integer("RSSource", 0))) {
				continue;
			}
			// The keyword is a substring match on the other user's name, the viewer's own Name
			// note, or the other user's mobile.
			if (!key.isEmpty() && !other.p.optString("Name").contains(key) && !rs.optString("Name").contains(key)
					&& !other.p.optString("Mobile").contains(key)) {
				continue;
			}
			rows.add(rs);
		}
		// Rows are sorted newest first by string comparison, falling back to CreateTime when a row
		// has never been messaged.
		rows.sort((a, b) -> b.optString("Last_Session_Time", b.optString("CreateTime"))
				.compareTo(a.optString("Last_Session_Time", a.optString("CreateTime"))));
		List<JSONObject> users = new ArrayList<>();
		// The page begins after the row whose RSUid equals startrsuid, or at the first row when
		// none matches. Count reports all filtered rows, not just the page.
		for (JSONObject rs : BackendServer.after(rows, o -> o.optLong("RSUid") == r.lng("startrsuid", 0),
				r.integer("pagesize", 0))) {
			users.add(s.wrapper(s.users.get(rs.optLong("RSUid")), u.uid()));
		}
		return new JSONObject().put("Count", rows.size()).put("Users", BackendServer.array(users));
	}

	private static Object relationGet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONArray users = new JSONArray();
		// Unknown uids are skipped without an error.
		for (long uid : r.longs("rsuids")) {
			Store.User other = s.users.get(uid);
			if (other != null) {
				users.put(s.wrapper(other, u.uid()));
			}
		}
		return new JSONObject().put("Users", users);
	}

	/** The viewer's notes on a patient or doctor: follow-up mark, visit time, diagnosis, messages on or off. */
	private static Object relationSet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long rsuid = r.lng("rsuid", 0);
		if (!s.users.containsKey(rsuid) || rsuid == u.uid()) {
			throw new ApiError(-1006, "用户不存在");
		}
		JSONObject rs = s.relate(u.uid(), rsuid, r.integer("RSSource", 0));
		set(rs, r, "is_follow", "Is_Follow", true);
		set(rs, r, "IS_RSAcceptMSG", "IS_RSAcceptMSG", true);
		set(rs, r, "RSSource", "RSSource", true);
		set(rs, r, "Name", "Name", false);
		set(rs, r, "Mobile", "Mobile", false);
		set(rs, r, "Condition", "Condition", false);
		set(rs, r, "Diagnose", "Diagnose", false);
		// The visit time is stored in the form UserApi.date returns.
		if (r.has("Visiting_Time")) {
			rs.put("Visiting_Time", UserApi.date(r.str("Visiting_Time")));
		}
		return rs;
	}

	/**
	 * An absent parameter leaves the field unchanged. Numeric fields are parsed with a default of
	 * 0.
	 */
	private static void set(JSONObject rs, Req r, String param, String field, boolean number) throws JSONException {
		if (r.has(param)) {
			rs.put(field, number ? (Object) r.integer(param, 0) : r.str(param));
		}
	}
}
