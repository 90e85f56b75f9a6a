package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

/** Follows of users and questions, the counters, information articles, and the home page. */
final class SocialApi {

	private SocialApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("follow.set", SocialApi::followSet);
		m.put("follow.check", SocialApi::followCheck);
		m.put("follow.getlist", SocialApi::followList);
		m.put("follow.getfollowerslist", SocialApi::followersList);
		m.put("counter.get", SocialApi::counter);
		m.put("information.getlist", (s, r) -> infoList(s, r, false));
		m.put("information.follow.getlist", (s, r) -> infoList(s, r, true));
		m.put("information.follow.set", SocialApi::infoFollowSet);
		m.put("homepagedata.get", SocialApi::homePage);
	}

	// ---- follows ----

	/** Follows (method add) or unfollows (cancle) the users in uids and the questions in qids. */
	private static Object followSet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		boolean add = !"cancle".equalsIgnoreCase(r.str("method", "add"));
		JSONArray done = new JSONArray();
		for (long uid : r.longs("uids")) {
			Store.User t = s.users.get(uid);
			if (t != null && uid != u.uid() && follow(s, u, 1, uid, t.type(), add)) {
				done.put(uid);
			}
		}
		for (long qid : r.longs("qids")) {
			Store.Question q = s.questions.get(qid);
			if (q != null && !q.mr && follow(s, u, 2, qid, 0, add)) {
				if (add) {
					q.followers.add(u.uid());
				} else {
					q.followers.remove(u.uid());
				}
				done.put(qid);
			}
		}
		return done;
	}

	private static boolean follow(Store s, Store.User u, int type, long id, int targetType, boolean add)
			throws JSONException {
		JSONObject f = s.findFollow(u.uid(), type, id);
		if (add && f == null) {
			f = new JSONObject();
			f.put("id", String.valueOf(s.nextId()));
			f.put("Follower_Uid", u.uid());
			f.put("Following_Type", type);
			f.put("Following_Target_Type", targetType);
			f.put("Following_Id", id);
			f.put("CreateTime", Store.now());
			s.follows.add(f);
			return true;
		}
		if (!add && f != null) {
			s.follows.remove(f);
			return true;
		}
		return false;
	}

	private static Object followCheck(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONArray out = new JSONArray();
		for (long uid : r.longs("uids")) {
			if (s.following(u.uid(), 1, uid)) {
				out.put(uid);
			}
		}
		for (long qid : r.longs("qids")) {
			if (s.following(u.uid(), 2, qid)) {
				out.put(qid);
			}
		}
		return out;
	}

	/** What the user follows (type 1 users, 2 questions), newest first, after startID. */
	private static Object followList(Store s, Req r) throws Exception {
		Store.User viewer = s.byToken(r.str("token"));
		long uid = r.lng("uid", viewer == null ? 0 : viewer.uid());
		if (uid == 0) {
			throw new ApiError(-1001, "验证过期，请重新登录");
		}
		int type = r.integer("type", 1), target = r.integer("targetType", -1);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject f : s.follows) {
			if (f.optLong("Follower_Uid") == uid && f.optInt("Following_Type") == type
					&& (target < 0 || f.optInt("Following_Target_Type") == target)) {
				found.add(0, f);
			}
		}
		return followPage(found, "Following_Id", r.lng("startID", 0), r.integer("pagesize", 0));
	}

	/** Who follows the user; -1001 when nobody does. */
	private static Object followersList(Store s, Req r) throws Exception {
		long id = r.lng("following_id", 0);
		List<JSONObject> found = new ArrayList<>(s.followers(1, id));
		if (found.isEmpty()) {
			throw new ApiError(-1001, "暂无粉丝");
		}
		java.util.Collections.reverse(found);
		return followPage(found, "Follower_Uid", r.lng("startuid", 0), r.integer("pagesize", 0));
	}

	private static JSONObject followPage(List<JSONObject> found, String cursor, long start, int size)
			throws JSONException {
		return new JSONObject().put("Count", found.size())
				.put("Follows", BackendServer.array(BackendServer.after(found, f -> f.optLong(cursor) == start, size)));
	}

	// ---- counters ----

	/**
	 * Counts per type and uid: 1001 open questions, 1002 followed questions, 1004 unread messages,
	 * 2001 questions answered, 2002/2003/2004 good/middling/poor appraisals, 2005 followers, 2006
	 * followed patients, 2007 followed doctors, 2008 questions being answered, 2012 patients.
	 */
	private static Object counter(Store s, Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (String t : r.list("types")) {
			int type = Integer.parseInt(t);
			JSONArray values = new JSONArray();
			for (long uid : r.longs("uids")) {
				values.put(new JSONObject().put("Key", uid).put("Value", count(s, type, uid)));
			}
			out.put(new JSONObject().put("Key", type).put("Value", values));
		}
		return out;
	}

	private static int count(Store s, int type, long uid) {
		int n = 0;
		switch (type) {
		case 1001:
		case 2001:
		case 2008:
			for (Store.Question q : s.questions.values()) {
				int st = q.status();
				if (q.mr) {
					continue;
				}
				if ((type == 1001 && q.q.optLong("Uid") == uid && st != 3 && q.q.optInt("Is_User_Del_Question") == 0)
						|| (type == 2001 && q.q.optLong("Doctor_Uid") == uid && st == 3)
						|| (type == 2008 && q.q.optLong("Doctor_Uid") == uid && st == 2)) {
					n++;
				}
			}
			return n;
		case 1002:
		case 2006:
		case 2007:
			for (JSONObject f : s.follows) {
				if (f.optLong("Follower_Uid") != uid) {
					continue;
				}
				if ((type == 1002 && f.optInt("Following_Type") == 2)
						|| (type == 2006 && f.optInt("Following_Type") == 1 && f.optInt("Following_Target_Type") == 1)
						|| (type == 2007 && f.optInt("Following_Type") == 1 && f.optInt("Following_Target_Type") == 2)) {
					n++;
				}
			}
			return n;
		case 1004:
			for (JSONObject m : s.messages) {
				if (m.optLong("to") == uid && m.optInt("Is_Received") == 0) {
					n++;
				}
			}
			return n;
		case 2002:
		case 2003:
		case 2004:
			for (Store.Question q : s.questions.values()) {
				if (q.appraise != null && q.q.optLong("Doctor_Uid") == uid) {
					int level = q.appraise.optInt("Level");
					int band = level >= 4 ? 2002 : level == 3 ? 2003 : 2004;
					if (band == type) {
						n++;
					}
				}
			}
			return n;
		case 2005:
			return s.followers(1, uid).size();
		case 2012:
			for (JSONObject rs : s.relationships.values()) {
				if (rs.optLong("Uid") == uid && rs.optInt("RSUser_Type") == 1) {
					n++;
				}
			}
			return n;
		default:
			return 0;
		}
	}

	// ---- information ----

	static JSONObject information(Store s, JSONObject item, long viewer) throws JSONException {
		JSONObject o = new JSONObject();
		long iid = item.getLong("IID");
		o.put("IID", iid);
		o.put("Is_Follow", s.infoFollows.getOrDefault(iid, new HashSet<>()).contains(viewer) ? 1 : 0);
		o.put("Information", item);
		JSONArray doctors = new JSONArray();
		JSONArray ids = item.optJSONArray("Doctor_Uid");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (s.users.containsKey(ids.optLong(i))) {
				doctors.put(s.userJson(ids.optLong(i)));
			}
		}
		o.put("Doctors", doctors);
		return o;
	}

	/** Articles of a type (2 literature, 3 news), newest first after startid, or the viewer's collection. */
	private static Object infoList(Store s, Req r, boolean collection) throws Exception {
		long viewer = QuestionApi.viewer(s, r);
		if (collection && viewer == 0) {
			throw new ApiError(-1001, "验证过期，请重新登录");
		}
		int type = r.integer("type", 0);
		long start = r.lng("startid", 0);
		int size = r.integer("pagesize", 10);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject item : s.infos) {
			long iid = item.getLong("IID");
			if ((type != 0 && item.optInt("type") != type)
					|| (collection && !s.infoFollows.getOrDefault(iid, new HashSet<>()).contains(viewer))) {
				continue;
			}
			found.add(item);
		}
		found.sort((a, b) -> Long.compare(b.optLong("IID"), a.optLong("IID")));
		JSONArray page = new JSONArray();
		for (JSONObject item : found) {
			if ((start == 0 || item.getLong("IID") < start) && (size <= 0 || page.length() < size)) {
				page.put(information(s, item, viewer));
			}
		}
		return new JSONObject().put("count", found.size()).put("Informations", page);
	}

	private static Object infoFollowSet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long iid = r.lng("iid", 0);
		boolean known = false;
		for (JSONObject item : s.infos) {
			known |= item.getLong("IID") == iid;
		}
		if (!known) {
			throw new ApiError(-1006, "资讯不存在");
		}
		Set<Long> set = s.infoFollows.computeIfAbsent(iid, k -> new HashSet<>());
		if ("cancle".equalsIgnoreCase(r.str("Method", "add"))) {
			set.remove(u.uid());
		} else {
			set.add(u.uid());
		}
		return null;
	}

	/** The page an article's Url opens: its title and text. */
	static BackendServer.Raw page(Store s, String iid) {
		for (JSONObject item : s.infos) {
			if (item.optString("IID").equals(iid)) {
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(item.optString("Title"))
						+ "</title></head><body><h1>" + escape(item.optString("Title")) + "</h1><p>"
						+ escape(item.optString("Author")) + "</p><p>" + escape(item.optString("Content")) + "</p></body></html>";
				return new BackendServer.Raw(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		return null;
	}

	private static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The home page: news, symptom entries, recent answered questions, doctors to recommend. */
	private static Object homePage(Store s, Req r) throws Exception {
		long viewer = QuestionApi.viewer(s, r);
		JSONObject o = new JSONObject();
		JSONArray infos = new JSONArray(), infoView = new JSONArray();
		for (int i = s.infos.size() - 1; i >= 0; i--) {
			JSONObject item = s.infos.get(i);
			if (item.optInt("type") != 3) {
				continue;
			}
			JSONObject d = new JSONObject();
			for (String k : new String[] { "id", "IID", "Title", "Pic", "Author", "Pic2X", "CreateTime", "Content",
					"Doctor_Uid" }) {
				if (item.has(k)) {
					d.put(k, item.get(k));
				}
			}
			infos.put(d);
			infoView.put(information(s, item, viewer));
		}
		o.put("Infos", infos);
		o.put("InfoView", infoView);
		JSONArray symptoms = new JSONArray();
		JSONArray types = new JSONArray(s.read("mf/Symptom_Patient.txt"));
		for (int i = 0; i < types.length(); i++) {
			JSONArray list = types.getJSONObject(i).getJSONArray("Symptoms");
			for (int j = 0; j < list.length(); j++) {
				JSONObject sy = list.getJSONObject(j);
				symptoms.put(new JSONObject().put("ID", symptoms.length() + 1).put("Patient_Name",
						sy.optString("Patient_Name")).put("Title", sy.optString("Patient_Desc")).put("Pic", "")
						.put("Pic2X", ""));
			}
		}
		o.put("SymptomView", symptoms);
		JSONArray questions = new JSONArray();
		List<Store.Question> all = new ArrayList<>(s.questions.values());
		for (int i = all.size() - 1; i >= 0 && questions.length() < 10; i--) {
			Store.Question q = all.get(i);
			if (!q.mr && q.status() == 3 && q.answer != null && q.answer.optInt("Is_Hide_Answer") == 0) {
				questions.put(QuestionApi.view(s, q, viewer));
			}
		}
		o.put("Questions", questions);
		JSONArray doctors = new JSONArray();
		for (Store.User u : s.users.values()) {
			if (u.owner == 0 && u.type() == 2 && u.p.optInt("Is_Cert") == 1) {
				doctors.put(new JSONObject().put("Uid", u.uid()).put("Pic", u.p.optString("Pic"))
						.put("Title", u.p.optString("Name")).put("Pic2X", u.p.optString("Pic")));
			}
		}
		o.put("Rec_Doctor", doctors);
		o.put("Activity", new JSONArray());
		return o;
	}
}
