package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The doctors' community (/Client/Community/ACTION): plates, topics, comments and replies,
 * favourites, and the image upload. Answers use the code/desc/data envelope; pages count from 1.
 */
final class CommunityApi {

	private static final String UPLOAD_HOST = "http://www.upload.example/Client/Community/pic/";

	private CommunityApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("getplatelist", CommunityApi::plates);
		m.put("gethotlist", CommunityApi::hot);
		m.put("gettopiclistbypid", CommunityApi::byPlate);
		m.put("gettopiclistbyuid", CommunityApi::byUser);
		m.put("getfavoritelistbyuid", CommunityApi::favoritesOf);
		m.put("gettopicinfobytid", CommunityApi::detail);
		m.put("getcomments", CommunityApi::comments);
		m.put("commentadd", CommunityApi::commentAdd);
		m.put("replyadd", CommunityApi::replyAdd);
		m.put("favoritetopic", (s, r) -> favorite(s, r, true));
		m.put("unfavoritetopic", (s, r) -> favorite(s, r, false));
		m.put("check_favorite", CommunityApi::checkFavorite);
		m.put("topicadd", (s, r) -> topicSet(s, r, false));
		m.put("topicupdate", (s, r) -> topicSet(s, r, true));
		m.put("getmessagecomment", CommunityApi::messageComment);
		m.put("getmessagereply", CommunityApi::messageReply);
		m.put("uploadimage", CommunityApi::upload);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return BackendServer.mai(200, "success", data);
	}

	private static <T> List<T> page(List<T> all, Req r) {
		int step = r.integer("step", 10);
		if (step <= 0) {
			step = 10;
		}
		int from = Math.max(r.integer("page", 1) - 1, 0) * step;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + step));
	}

	// ---- plates and topic lists ----

	private static Object plates(Store s, Req r) throws Exception {
		List<Integer> statuses = new ArrayList<>();
		for (String st : r.list("statuses")) {
			statuses.add(Integer.parseInt(st));
		}
		String today = Store.now().substring(0, 10);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : s.plates) {
			if (!statuses.isEmpty() && !statuses.contains(p.optInt("status"))) {
				continue;
			}
			JSONObject o = new JSONObject(p.toString());
			int num = 0, todayNew = 0;
			String newest = "";
			for (JSONObject t : s.topics.values()) {
				if (t.optInt("pid") == p.optInt("id")) {
					num++;
					todayNew += t.optString("ctime").startsWith(today) ? 1 : 0;
					newest = t.optString("title");
				}
			}
			o.put("num", num);
			o.put("todaynew", todayNew);
			o.put("new_topic_title", newest);
			out.add(o);
		}
		return ok(BackendServer.array(page(out, r)));
	}

	private static List<JSONObject> topics(Store s, java.util.function.Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : s.topics.values()) {
			if (keep.test(t)) {
				out.add(t);
			}
		}
		out.sort(Comparator.comparing((JSONObject t) -> t.optString("sort_time")).reversed()
				.thenComparing(Comparator.comparingLong((JSONObject t) -> t.optLong("tid")).reversed()));
		return out;
	}

	private static JSONArray listed(Store s, List<JSONObject> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject t : list) {
			JSONObject o = new JSONObject(t.toString());
			o.put("commentNum", String.valueOf(commentCount(s, t.getLong("tid"))));
			o.put("cuser", s.cuser(t.getLong("uid")));
			a.put(o);
		}
		return a;
	}

	/** The most commented topics, of one plate when pid names one. */
	private static Object hot(Store s, Req r) throws Exception {
		int pid = r.integer("pid", -1);
		List<JSONObject> list = topics(s, t -> pid <= 0 || t.optInt("pid") == pid);
		list.sort(Comparator.comparingInt((JSONObject t) -> commentCount(s, t.optLong("tid"))).reversed());
		return ok(listed(s, page(list, r)));
	}

	private static Object byPlate(Store s, Req r) throws Exception {
		int pid = r.integer("pid", -1);
		List<String> statuses = r.list("statuses");
		return ok(listed(s, page(topics(s, t -> (pid < 0 || t.optInt("pid") == pid)
				&& (statuses.isEmpty() || statuses.contains(String.valueOf(t.optInt("status"))))), r)));
	}

	private static Object byUser(Store s, Req r) throws Exception {
		long uid = r.lng("uid", 0);
		return ok(listed(s, page(topics(s, t -> t.optLong("uid") == uid), r)));
	}

	private static Object favoritesOf(Store s, Req r) throws Exception {
		long uid = r.lng("uid", 0);
		return ok(listed(s, page(topics(s,
				t -> s.favorites.getOrDefault(t.optLong("tid"), new HashSet<>()).contains(uid)), r)));
	}

	// ---- a topic and its comments ----

	private static JSONObject topic(Store s, long tid) throws ApiError {
		JSONObject t = s.topics.get(tid);
		if (t == null) {
			throw new ApiError(-1006, "帖子不存在");
		}
		return t;
	}

	private static int commentCount(Store s, long tid) {
		int n = 0;
		for (JSONObject c : s.comments.values()) {
			n += c.optLong("tid") == tid ? 1 : 0;
		}
		return n;
	}

	private static List<JSONObject> commentsOf(Store s, long tid) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.comments.values()) {
			if (c.optLong("tid") == tid) {
				out.add(0, comment(s, c));
			}
		}
		return out;
	}

	private static JSONObject comment(Store s, JSONObject c) throws JSONException {
		JSONObject o = new JSONObject(c.toString());
		o.put("cuser", s.cuser(c.getLong("uid")));
		JSONArray replies = new JSONArray();
		JSONArray rs = c.optJSONArray("reply");
		for (int i = 0; rs != null && i < rs.length(); i++) {
			JSONObject rep = new JSONObject(rs.getJSONObject(i).toString());
			rep.put("cuser", s.cuser(rep.getLong("uid")));
			replies.put(rep);
		}
		o.put("reply", replies);
		return o;
	}

	private static Object detail(Store s, Req r) throws Exception {
		JSONObject t = topic(s, r.lng("tid", 0));
		JSONObject o = new JSONObject(t.toString());
		o.put("cuser", s.cuser(t.getLong("uid")));
		o.put("commentNum", commentCount(s, t.getLong("tid")));
		o.put("comment", BackendServer.array(page(commentsOf(s, t.getLong("tid")), r)));
		return ok(o);
	}

	private static Object comments(Store s, Req r) throws Exception {
		JSONObject t = topic(s, r.lng("tid", 0));
		return ok(BackendServer.array(page(commentsOf(s, t.getLong("tid")), r)));
	}

	private static String text(Req r) throws ApiError {
		String content = r.str("content", "").trim();
		if (content.isEmpty()) {
			throw new ApiError(-1002, "内容不能为空");
		}
		if (content.length() > 5000) {
			throw new ApiError(-1001, "评论内容太多");
		}
		return content;
	}

	/** A comment on an open topic; its author gets message 180081. */
	private static Object commentAdd(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONObject t = topic(s, r.lng("tid", 0));
		if (t.optInt("status") != 1) {
			throw new ApiError(-1015, "帖子已关闭");
		}
		JSONObject c = new JSONObject();
		c.put("id", s.nextId());
		c.put("tid", t.getLong("tid"));
		c.put("uid", u.uid());
		c.put("type", r.integer("type", 0));
		c.put("content", text(r));
		c.put("ctime", Store.now());
		c.put("utime", Store.now());
		c.put("reply", new JSONArray());
		s.comments.put(c.getLong("id"), c);
		t.put("sort_time", Store.now());
		if (t.getLong("uid") != u.uid()) {
			Map<String, Object> v = new HashMap<>();
			v.put("doctorname", u.p.optString("Name"));
			v.put("tid", t.getLong("tid"));
			v.put("cid", c.getLong("id"));
			v.put("content", c.getString("content"));
			s.push(t.getLong("uid"), u.uid(), 180081, v);
		}
		return ok(comment(s, c));
	}

	/** A reply to a comment; the comment's author gets message 180082. */
	private static Object replyAdd(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONObject c = s.comments.get(r.lng("cid", 0));
		if (c == null || c.optLong("tid") != r.lng("tid", c == null ? 0 : c.optLong("tid"))) {
			throw new ApiError(-1006, "评论不存在");
		}
		JSONObject rep = new JSONObject();
		rep.put("id", s.nextId());
		rep.put("uid", u.uid());
		rep.put("type", r.integer("type", 1));
		rep.put("content", text(r));
		rep.put("ctime", Store.now());
		rep.put("utime", Store.now());
		c.getJSONArray("reply").put(rep);
		c.put("utime", Store.now());
		if (c.getLong("uid") != u.uid()) {
			Map<String, Object> v = new HashMap<>();
			v.put("doctorname", u.p.optString("Name"));
			v.put("tid", c.getLong("tid"));
			v.put("cid", c.getLong("id"));
			v.put("rid", rep.getLong("id"));
			v.put("content", rep.getString("content"));
			s.push(c.getLong("uid"), u.uid(), 180082, v);
		}
		return ok(new JSONObject());
	}

	private static Object favorite(Store s, Req r, boolean add) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONObject t = topic(s, r.lng("tid", 0));
		java.util.Set<Long> set = s.favorites.computeIfAbsent(t.getLong("tid"), k -> new HashSet<>());
		if (add ? !set.add(u.uid()) : !set.remove(u.uid())) {
			throw new ApiError(-1011, add ? "已收藏" : "未收藏");
		}
		return ok(null);
	}

	/** 200 "已收藏" when the user keeps the topic, 8010 "未收藏" when not. */
	private static Object checkFavorite(Store s, Req r) throws Exception {
		JSONObject t = topic(s, r.lng("tid", 0));
		boolean kept = s.favorites.getOrDefault(t.getLong("tid"), new HashSet<>()).contains(r.lng("uid", 0));
		return kept ? BackendServer.mai(200, "已收藏", null) : BackendServer.mai(8010, "未收藏", null);
	}

	/** Publishes a topic in a plate, or changes one of the author's own; data holds its tid. */
	private static Object topicSet(Store s, Req r, boolean update) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONObject t;
		if (update) {
			t = topic(s, r.lng("tid", 0));
			if (t.getLong("uid") != u.uid()) {
				throw new ApiError(-1015, "只能修改自己的帖子");
			}
		} else {
			t = new JSONObject();
			t.put("tid", s.nextId());
			t.put("uid", u.uid());
			t.put("status", 1);
			t.put("ctime", Store.now());
		}
		JSONObject plate = null;
		for (JSONObject p : s.plates) {
			if (p.optInt("id") == r.integer("pid", -1)) {
				plate = p;
			}
		}
		if (plate == null) {
			throw new ApiError(-1002, "版块不存在");
		}
		if (r.str("title", "").trim().isEmpty() && r.str("content", "").trim().isEmpty()) {
			throw new ApiError(-1002, "内容不能为空");
		}
		t.put("pid", plate.getInt("id"));
		t.put("pname", plate.optString("name"));
		t.put("type", r.integer("type", 0));
		for (String f : new String[] { "title", "content", "url", "url_title", "url_desc", "url_pic", "age" }) {
			t.put(f, r.str(f, ""));
		}
		t.put("sex", r.integer("sex", 0));
		if (r.has("clinic_time")) {
			t.put("clinic_time", UserApi.date(r.str("clinic_time")));
		} else if (!t.has("clinic_time")) {
			// A case not taken from one of the doctor's questions is dated by its posting: the app
			// shows every case's clinic time.
			t.put("clinic_time", t.getString("ctime"));
		}
		JSONArray pics = new JSONArray();
		List<String> names = r.list("pic");
		for (String name : names) {
			pics.put(new JSONObject().put("filename", name).put("thumbname", UPLOAD_HOST + "thumb_" + name));
		}
		t.put("pic", pics);
		t.put("pic_name", String.join(",", names));
		t.put("clinic_pic", names.isEmpty() ? "" : names.get(0));
		t.put("utime", Store.now());
		t.put("sort_time", Store.now());
		s.topics.put(t.getLong("tid"), t);
		return ok(new JSONObject().put("tid", t.getLong("tid")));
	}

	// ---- message details ----

	private static Object messageComment(Store s, Req r) throws Exception {
		JSONObject c = s.comments.get(r.lng("cid", 0));
		if (c == null) {
			throw new ApiError(-1006, "评论不存在");
		}
		JSONObject t = topic(s, c.getLong("tid"));
		JSONObject o = new JSONObject(t.toString());
		o.put("cuser", s.cuser(t.getLong("uid")));
		JSONObject cm = comment(s, c);
		cm.remove("reply");
		// the notice page reads the comment's type as text
		cm.put("type", String.valueOf(cm.optInt("type")));
		o.put("comment", cm);
		return ok(o);
	}

	private static Object messageReply(Store s, Req r) throws Exception {
		JSONObject c = s.comments.get(r.lng("cid", 0));
		if (c == null) {
			throw new ApiError(-1006, "评论不存在");
		}
		JSONObject o = comment(s, c);
		JSONArray reps = o.getJSONArray("reply");
		o.remove("reply");
		// the notice page reads the comment's id and type as text, the reply's as numbers
		o.put("id", String.valueOf(c.getLong("id")));
		o.put("type", String.valueOf(c.optInt("type")));
		for (int i = 0; i < reps.length(); i++) {
			if (reps.getJSONObject(i).getLong("id") == r.lng("rid", 0)) {
				o.put("reply", reps.getJSONObject(i));
			}
		}
		if (!o.has("reply")) {
			throw new ApiError(-1006, "回复不存在");
		}
		return ok(o);
	}

	/** Keeps the files pic-0, pic-1, ...; data names each one's filename and thumbnail. */
	private static Object upload(Store s, Req r) throws Exception {
		JSONObject data = new JSONObject();
		for (Map.Entry<String, Req.Upload> e : r.files().entrySet()) {
			String name = FileApi.keep(s, "c", e.getValue()) + ".jpg";
			data.put(e.getKey(), new JSONObject().put("filename", name).put("thumbname", UPLOAD_HOST + "thumb_" + name));
		}
		if (data.length() == 0) {
			throw new ApiError(-1002, "没有图片");
		}
		return ok(data);
	}
}
