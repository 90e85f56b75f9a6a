package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Questions, answers and their appraisals, answer templates, and doctors' case records (MR). */
final class QuestionApi {

	private static final List<String> LISTS = Arrays.asList("Pic", "Part", "Symptom", "MedicalHistory",
			"DrugAllergen", "Allergen", "FamilyMedicalHistory");
	/** Free questions a patient may keep open before sharing earns another. */
	static final int SYS_LIMIT = 1;

	private QuestionApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("question.set", QuestionApi::set);
		m.put("question.get", QuestionApi::get);
		m.put("question.getlist", QuestionApi::getList);
		m.put("question.checkanswering", QuestionApi::checkAnswering);
		m.put("question.limit.check", QuestionApi::limitCheck);
		m.put("question.invitecode.send", QuestionApi::inviteSend);
		m.put("question.invitecode.check", QuestionApi::inviteCheck);
		m.put("answer.set", QuestionApi::answerSet);
		m.put("answer.appraise.set", QuestionApi::appraiseSet);
		m.put("answer.appraise.getlist", QuestionApi::appraiseList);
		m.put("answer.appraise.back", QuestionApi::appraiseBack);
		m.put("temple.answer.set", QuestionApi::templateSet);
		m.put("temple.answer.getlist", QuestionApi::templateList);
		m.put("temple.answer.del", QuestionApi::templateDel);
		m.put("mr.user.set", QuestionApi::mrUserSet);
		m.put("mr.user.regist", QuestionApi::mrUserRegist);
		m.put("mr.user.del", QuestionApi::mrUserDel);
		m.put("mr.user.getlist", QuestionApi::mrUserList);
		m.put("mr.question.set", QuestionApi::mrQuestionSet);
		m.put("mr.question.getlist", QuestionApi::mrQuestionList);
	}

	// ---- questions ----

	/**
	 * Creates a question (no qid) or changes one: its content by the patient, a doctor taking it
	 * (Status 2 with the doctor's own uid), the patient appointing a doctor, finishing it (Status 3),
	 * and its reward: a higher Cost is paid from the patient's wallet, a lower one refunded.
	 */
	private static Object set(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long qid = r.lng("qid", 0);
		Store.Question q;
		if (qid == 0) {
			q = question(s, u.uid(), 0, 1);
			q.q.put("Cost", 0);
			q.q.put("Is_Cost", 0);
			q.q.put("Is_Appoint", 0);
			q.q.put("Is_Appraise", 0);
			q.q.put("Is_User_Del_Question", 0);
			q.q.put("Is_Doc_Del_Question", 0);
			q.q.put("Sex", u.p.optInt("Sex"));
			q.q.put("Age", 0);
		} else {
			q = s.questions.get(qid);
			if (q == null || q.mr) {
				throw new ApiError(-1006, "问题ID不存在");
			}
		}
		change(s, u, q, r);
		if (qid == 0) {
			useShare(s, u, r);
			s.questions.put(q.qid(), q);
		}
		return new JSONObject(q.q.toString());
	}

	/** A new question of the patient uid: no content yet, every list empty. */
	private static Store.Question question(Store s, long uid, long doctor, int status) throws JSONException {
		Store.Question q = new Store.Question();
		q.q.put("Qid", 50000 + s.nextId());
		q.q.put("Uid", uid);
		q.q.put("Doctor_Uid", doctor);
		q.q.put("Status", status);
		q.q.put("Content", "");
		for (String f : LISTS) {
			q.q.put(f, new JSONArray());
		}
		q.q.put("CreateTime", Store.now());
		return q;
	}

	/** Every check comes before the first change: a refused request leaves the question as it was. */
	private static void change(Store s, Store.User u, Store.Question q, Req r) throws Exception {
		boolean owner = q.q.optLong("Uid") == u.uid();
		long doctor = q.q.optLong("Doctor_Uid");
		if (owner) {
			String invite = r.str("invite_code", "");
			Long by = s.inviteCodes.get(invite);
			if (!invite.isEmpty() && (by == null || by != r.lng("Doctor_Uid", doctor))) {
				throw new ApiError(-1004, "邀请码错误");
			}
			Store.User d = null;
			if (r.has("Doctor_Uid") && r.lng("Doctor_Uid", 0) != doctor) {
				if (doctor != 0 && q.status() >= 2) {
					throw new ApiError(-1015, "问题已有医生解答");
				}
				d = s.users.get(r.lng("Doctor_Uid", 0));
				if (d == null || d.type() != 2 || d.owner != 0) {
					throw new ApiError(-1015, "医生不存在");
				}
			}
			int want = r.integer("Status", -1);
			if (want == 3 && doctor == 0 && d == null) {
				throw new ApiError(-1015, "问题尚无医生解答");
			}
			if (r.has("Cost")) {
				pay(s, u, q, r.dbl("Cost", 0), r.str("PayPwd"));
			}
			fields(q, r);
			if (!invite.isEmpty()) {
				q.q.put("Invite_Code", invite);
				s.inviteCodes.remove(invite);
			}
			if (r.has("is_user_del_question")) {
				q.q.put("Is_User_Del_Question", r.integer("is_user_del_question", 0));
			}
			if (d != null) {
				assign(s, q, d);
				q.q.put("Is_Appoint", r.integer("Is_Appoint", 1));
			}
			if (want >= 0) {
				status(s, q, want);
			}
		} else if (u.type() == 2) {
			int want = r.integer("Status", q.status());
			if (want == 2 && doctor == 0) {
				if (q.status() != 1) {
					throw new ApiError(-1015, "该问题不能接单");
				}
				if (u.p.optInt("Is_Cert") != 1) {
					throw new ApiError(-1015, "您的资料尚未通过认证，不能接单");
				}
				assign(s, q, u);
				status(s, q, 2);
			} else if (doctor == u.uid()) {
				status(s, q, want);
			} else {
				throw new ApiError(-1015, doctor == 0 ? "权限错误" : "该问题已被其他医生接单");
			}
		} else {
			throw new ApiError(-1015, "权限错误");
		}
	}

	private static void fields(Store.Question q, Req r) throws JSONException {
		for (String f : new String[] { "Content", "Job" }) {
			if (r.str(f) != null) {
				q.q.put(f, r.str(f));
			}
		}
		for (String f : new String[] { "Sex", "Age", "Marital_Status", "Pregnant_Status" }) {
			if (r.has(f)) {
				q.q.put(f, r.integer(f, 0));
			}
		}
		for (String f : LISTS) {
			if (r.str(f) != null) {
				q.q.put(f, BackendServer.array(r.list(f)));
			}
		}
	}

	private static void assign(Store s, Store.Question q, Store.User d) throws JSONException {
		long patient = q.q.optLong("Uid");
		q.q.put("Doctor_Uid", d.uid());
		q.q.put("Doctor_Time", Store.now());
		// RSSource as the app numbers it (RelationShip.SOURCE_*): 2 online consultation
		s.relate(d.uid(), patient, 2).put("Last_Session_Time", Store.now());
		s.relate(patient, d.uid(), 2).put("Last_Session_Time", Store.now());
		Map<String, Object> v = new HashMap<>();
		v.put("Title", d.p.optString("Name") + "医生接受了您的咨询");
		v.put("content", q.q.optString("Content"));
		v.put("question.qid", String.valueOf(q.qid()));
		v.put("patient.uid", patient);
		v.put("doctor.uid", d.uid());
		s.push(patient, d.uid(), 2001, v);
	}

	private static void status(Store s, Store.Question q, int status) throws Exception {
		if (status == 3 && q.q.optLong("Doctor_Uid") == 0) {
			throw new ApiError(-1015, "问题尚无医生解答");
		}
		q.q.put("Status", status);
		if (status == 3 && !q.q.has("Finish_Time")) {
			q.q.put("Finish_Time", Store.now());
		}
	}

	/** Pays a raised reward from the wallet into the question, or refunds a lowered one. */
	private static void pay(Store s, Store.User u, Store.Question q, double cost, String payPwd) throws Exception {
		double paid = q.q.optInt("Is_Cost") == 1 ? q.q.optDouble("Cost", 0) : 0;
		if (cost > paid) {
			AccountApi.checkPayPwd(u, payPwd);
			double due = cost - paid;
			if (u.balance < due) {
				throw new ApiError(-1005, "余额不足");
			}
			u.balance -= due;
			AccountApi.record(s, u, -due, 2, 0, "支付问题诊金", q.qid());
			q.q.put("Is_Cost", 1);
			q.q.put("Cost_Time", Store.now());
		} else if (cost < paid) {
			if (q.status() == 3) {
				throw new ApiError(-1015, "问题已完成，不能退回诊金");
			}
			u.balance += paid - cost;
			AccountApi.record(s, u, paid - cost, 3, 0, "退回问题诊金", q.qid());
			q.q.put("Is_Cost", cost > 0 ? 1 : 0);
		}
		q.q.put("Cost", cost);
	}

	/** A free question beyond the open ones allowed spends one share credit. */
	private static void useShare(Store s, Store.User u, Req r) {
		if (r.dbl("Cost", 0) > 0) {
			return;
		}
		if (openFree(s, u.uid()) >= SYS_LIMIT) {
			int credit = s.shares.getOrDefault(u.uid(), 0);
			if (credit > 0) {
				s.shares.put(u.uid(), credit - 1);
			}
		}
	}

	private static int openFree(Store s, long uid) {
		int n = 0;
		for (Store.Question q : s.questions.values()) {
			if (!q.mr && q.q.optLong("Uid") == uid && q.status() != 3 && q.q.optDouble("Cost", 0) == 0
					&& q.q.optInt("Is_User_Del_Question") == 0) {
				n++;
			}
		}
		return n;
	}

	private static Object limitCheck(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		int credit = s.shares.getOrDefault(u.uid(), 0);
		boolean limited = openFree(s, u.uid()) >= SYS_LIMIT && credit == 0;
		return new JSONObject().put("IsLimited", limited ? 1 : 0).put("ShareLimit", 1).put("RemainShare", credit)
				.put("SysLimit", SYS_LIMIT);
	}

	/**
	 * The viewer gets the answer of a private question only as its patient or doctor; others get
	 * its date and the mark that it is private.
	 */
	static JSONObject view(Store s, Store.Question q, long viewer) throws JSONException {
		JSONObject o = s.questionAnswer(q, viewer);
		if (q.answer != null && q.answer.optInt("Is_Hide_Answer") == 1 && viewer != q.q.optLong("Uid")
				&& viewer != q.q.optLong("Doctor_Uid")) {
			JSONObject hidden = s.emptyAnswer(q);
			hidden.put("Qaid", q.answer.optLong("Qaid"));
			hidden.put("CreateTime", q.answer.opt("CreateTime"));
			hidden.put("Is_Hide_Answer", 1);
			o.put("Answer", hidden);
			o.put("HaoYaoShi_Drugs", new JSONArray());
		}
		return o;
	}

	private static Object get(Store s, Req r) throws Exception {
		long viewer = viewer(s, r);
		JSONArray out = new JSONArray();
		for (long qid : r.longs("qids")) {
			Store.Question q = s.questions.get(qid);
			if (q != null) {
				out.put(view(s, q, viewer));
			}
		}
		return out;
	}

	static long viewer(Store s, Req r) {
		Store.User u = s.byToken(r.str("token"));
		return u == null ? 0 : u.uid();
	}

	/**
	 * The questions that pass every filter given, newest first (or by Cost / FollowerCount), in
	 * pages that start after startQid.
	 */
	private static Object getList(Store s, Req r) throws Exception {
		long viewer = viewer(s, r);
		List<Integer> statuses = new ArrayList<>();
		for (String st : r.list("statuses")) {
			statuses.add(Integer.parseInt(st));
		}
		List<String> symptoms = r.list("Symptoms");
		List<String> sexes = r.list("sex");
		List<String> ages = r.list("ageRanges");
		String key = r.str("keyWord", "");
		long uid = r.lng("uid", 0), doctor = r.lng("doctor_uid", 0);
		List<Store.Question> found = new ArrayList<>();
		for (Store.Question q : s.questions.values()) {
			JSONObject o = q.q;
			if (q.mr || (uid != 0 && o.optLong("Uid") != uid) || (doctor != 0 && o.optLong("Doctor_Uid") != doctor)) {
				continue;
			}
			if (statuses.isEmpty() ? o.optInt("Status") == 0 && o.optLong("Uid") != viewer
					: !statuses.contains(o.optInt("Status"))) {
				continue;
			}
			if (!symptoms.isEmpty() && !overlaps(o.optJSONArray("Symptom"), symptoms)) {
				continue;
			}
			if (!sexes.isEmpty() && !sexes.contains(String.valueOf(o.optInt("Sex")))) {
				continue;
			}
			if (!ages.isEmpty() && !ages.contains(String.valueOf(ageRange(o.optInt("Age"))))) {
				continue;
			}
			if (!key.isEmpty() && !o.optString("Content").contains(key)
					&& (q.answer == null || !q.answer.optString("Malady").contains(key))) {
				continue;
			}
			// is_user_del_question -1 asks for the questions whether their patient deleted them or not
			if ((r.integer("is_user_del_question", -1) >= 0
					&& o.optInt("Is_User_Del_Question") != r.integer("is_user_del_question", 0))
					|| (r.has("Is_Cost") && o.optInt("Is_Cost") != r.integer("Is_Cost", 0))
					|| (r.has("Is_Appraise") && o.optInt("Is_Appraise") != r.integer("Is_Appraise", 0))) {
				continue;
			}
			found.add(q);
		}
		String sort = r.str("sort", "");
		Comparator<Store.Question> order = Comparator.comparingLong(Store.Question::qid).reversed();
		if (sort.equals("Cost")) {
			order = Comparator.<Store.Question>comparingDouble(q -> q.q.optDouble("Cost", 0)).reversed().thenComparing(order);
		} else if (sort.equals("FollowerCount")) {
			order = Comparator.<Store.Question>comparingInt(q -> q.followers.size()).reversed().thenComparing(order);
		}
		found.sort(order);
		List<JSONObject> page = new ArrayList<>();
		for (Store.Question q : BackendServer.after(found, x -> x.qid() == r.lng("startQid", 0), r.integer("pageSize", 10))) {
			page.add(view(s, q, viewer));
		}
		return new JSONObject().put("Count", found.size()).put("Questions", BackendServer.array(page));
	}

	/** 1 child (under 14), 2 young (14-35), 3 adult (36-60), 4 elder. */
	private static int ageRange(int age) {
		return age < 14 ? 1 : age <= 35 ? 2 : age <= 60 ? 3 : 4;
	}

	static boolean overlaps(JSONArray have, List<String> want) {
		for (int i = 0; have != null && i < have.length(); i++) {
			if (want.contains(have.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** Those of the doctors (uids) who are still answering an open question of the asker. */
	private static Object checkAnswering(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		JSONArray out = new JSONArray();
		for (long uid : r.longs("uids")) {
			for (Store.Question q : s.questions.values()) {
				if (!q.mr && q.q.optLong("Uid") == u.uid() && q.q.optLong("Doctor_Uid") == uid && q.status() == 2) {
					out.put(uid);
					break;
				}
			}
		}
		return out;
	}

	// ---- invitations ----

	/** A doctor invites a patient: the code goes to the mobile by SMS and back in Res. */
	private static Object inviteSend(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		String mobile = BackendServer.need(r, "mobile");
		if (u.type() != 2) {
			throw new ApiError(2001, "您不是医生");
		}
		if (u.p.optInt("Is_Accept_Invite") != 1) {
			throw new ApiError(2002, "您当前不接受邀请咨询");
		}
		String code;
		do {
			code = UserApi.code();
		} while (s.inviteCodes.containsKey(code));
		s.inviteCodes.put(code, u.uid());
		s.smsLog.put(mobile, u.p.optString("Name") + "医生邀请您咨询，邀请码" + code);
		return code;
	}

	private static Object inviteCheck(Store s, Req r) throws Exception {
		Long by = s.inviteCodes.get(r.str("Invite_Code", ""));
		return by != null && by == r.lng("Doctor_Uid", -1) ? 1 : 0;
	}

	// ---- answers ----

	/** The treatment plan of the doctor answering the question; Res is its Qaid. */
	private static Object answerSet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		Store.Question q = s.questions.get(r.lng("Qid", 0));
		if (q == null || q.mr) {
			throw new ApiError(-1006, "问题ID不存在");
		}
		if (q.q.optLong("Doctor_Uid") != u.uid()) {
			throw new ApiError(-1015, "您不是该问题的解答医生");
		}
		q.answer = answer(s, q.answer, r, q);
		return q.answer.getLong("Qaid");
	}

	static JSONObject answer(Store s, JSONObject a, Req r, Store.Question q) throws JSONException {
		if (a == null) {
			a = new JSONObject();
			a.put("Qaid", s.nextId());
			a.put("CreateTime", Store.now());
		}
		if (q != null) {
			a.put("Qid", q.qid());
			a.put("Doctor_Uid", q.q.optLong("Doctor_Uid", q.owner));
			a.put("Patient_Uid", q.q.optLong("Uid"));
		}
		for (String f : new String[] { "Malady", "Disease_Inference", "Title" }) {
			if (r.str(f) != null) {
				a.put(f, r.str(f));
			}
		}
		for (String f : new String[] { "Symptom", "Part" }) {
			if (r.str(f) != null) {
				a.put(f, BackendServer.array(r.list(f)));
			}
		}
		a.put("Is_Hide_Answer", r.integer("Is_Hide_Answer", a.optInt("Is_Hide_Answer")));
		int count = r.integer("TreatMentsCount", -1);
		if (count >= 0 || r.str("Drug_0") != null) {
			JSONArray ts = new JSONArray();
			for (int i = 0; count < 0 ? r.str("Drug_" + i) != null : i < count; i++) {
				JSONObject t = new JSONObject();
				t.put("Qatid", s.nextId());
				t.put("Qaid", a.getLong("Qaid"));
				t.put("Qid", a.optLong("Qid"));
				t.put("Patient_Uid", a.optLong("Patient_Uid"));
				t.put("Drug", r.str("Drug_" + i, ""));
				t.put("Advice", r.str("Advice_" + i, ""));
				t.put("CreateTime", Store.now());
				ts.put(t);
			}
			a.put("Treatments", ts);
		}
		return a;
	}

	/**
	 * The patient's appraisal of a finished question, level 1 to 5. A paid reward then goes to the
	 * doctor, which needs the pay password. Res is the patient's balance.
	 */
	private static Object appraiseSet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		Store.Question q = s.questions.get(r.lng("qid", 0));
		if (q == null || q.mr || q.q.optLong("Uid") != u.uid()) {
			throw new ApiError(1012, "评论对象有误");
		}
		String content = r.str("content", "").trim();
		int level = r.integer("level", 0);
		if (content.isEmpty()) {
			throw new ApiError(1013, "评论内容、评论等级为必填");
		}
		if (level < 1 || level > 5) {
			throw new ApiError(1014, "等级评论范围1到5");
		}
		if (q.q.optLong("Doctor_Uid") == 0 || q.appraise != null) {
			throw new ApiError(1011, "没有实施出入操作");
		}
		double cost = q.q.optInt("Is_Cost") == 1 ? q.q.optDouble("Cost", 0) : 0;
		if (cost > 0) {
			AccountApi.checkPayPwd(u, r.str("PayPwd"));
			Store.User d = s.users.get(q.q.optLong("Doctor_Uid"));
			d.balance += cost;
			AccountApi.record(s, d, cost, 1, 0, "问题诊金收入", q.qid());
		}
		JSONObject a = new JSONObject();
		a.put("id", String.valueOf(s.nextId()));
		a.put("Qid", q.qid());
		a.put("Qaid", q.answer == null ? 0 : q.answer.optLong("Qaid"));
		a.put("Level", level);
		a.put("Content", content);
		a.put("CreateTime", Store.now());
		a.put("Patient_Uid", u.uid());
		a.put("Doctor_Uid", q.q.optLong("Doctor_Uid"));
		q.appraise = a;
		q.q.put("Is_Appraise", 1);
		q.q.put("Appraise_Time", Store.now());
		q.q.put("Level", level);
		if (q.status() != 3) {
			status(s, q, 3);
		}
		return Math.round(u.balance);
	}

	private static Object appraiseList(Store s, Req r) throws Exception {
		long doctor = r.lng("doctor_uid", 0);
		List<JSONObject> all = new ArrayList<>();
		for (Store.Question q : s.questions.values()) {
			if (q.appraise != null && q.q.optLong("Doctor_Uid") == doctor) {
				JSONObject p = new JSONObject();
				p.put("Qid", q.qid());
				p.put("Appraise", q.appraise);
				if (r.integer("is_detail", 1) != 0) {
					p.put("Patient_User", s.userJson(q.q.optLong("Uid")));
					p.put("Doctor_User", s.userJson(doctor));
				}
				all.add(0, p);
			}
		}
		return new JSONObject().put("Count", all.size()).put("Appraises", BackendServer.array(BackendServer.after(all,
				p -> p.optJSONObject("Appraise").optString("id").equals(r.str("startid")), r.integer("pagesize", 0))));
	}

	/** The doctor's reply to the appraisal of a question he answered. */
	private static Object appraiseBack(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		Store.Question q = s.questions.get(r.lng("qid", 0));
		if (q == null || q.appraise == null) {
			throw new ApiError(1012, "评论对象有误");
		}
		if (q.q.optLong("Doctor_Uid") != u.uid()) {
			throw new ApiError(-1015, "权限错误");
		}
		q.appraise.put("Doctor_Content", BackendServer.need(r, "doctor_content"));
		q.appraise.put("Doctor_Time", Store.now());
		return q.appraise;
	}

	// ---- templates ----

	private static Object templateSet(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		long taid = r.lng("taid", 0);
		JSONObject t = taid == 0 ? null : s.templates.get(taid);
		if (taid != 0 && (t == null || t.optLong("Doctor_Uid") != u.uid())) {
			throw new ApiError(-1006, "模板不存在");
		}
		if (t == null) {
			t = new JSONObject();
			t.put("Taid", s.nextId());
			t.put("Qaid", 0);
			t.put("Doctor_Uid", u.uid());
			t.put("CreateTime", Store.now());
		}
		t = answer(s, t, r, null);
		s.templates.put(t.getLong("Taid"), t);
		return t;
	}

	private static Object templateList(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject t : s.templates.values()) {
			if (t.optLong("Doctor_Uid") == u.uid()) {
				mine.add(0, t);
			}
		}
		return new JSONObject().put("Count", mine.size()).put("List", BackendServer.array(BackendServer.after(mine,
				t -> t.optString("Taid").equals(r.str("startID")), r.integer("pageSize", 0))));
	}

	private static Object templateDel(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		int n = 0;
		for (long taid : r.longs("taids")) {
			JSONObject t = s.templates.get(taid);
			if (t != null && t.optLong("Doctor_Uid") == u.uid()) {
				s.templates.remove(taid);
				n++;
			}
		}
		return n;
	}

	// ---- case records ----

	private static Store.User record(Store s, Store.User doctor, long mruid) throws ApiError {
		Store.User m = s.users.get(mruid);
		if (m == null || m.owner != doctor.uid()) {
			throw new ApiError(-1006, "病历不存在");
		}
		return m;
	}

	/** Writes a case record's fields; without MRUID the doctor's first field opens a new record. */
	private static Object mrUserSet(Store s, Req r) throws Exception {
		Store.User d = BackendServer.auth(s, r);
		Store.User m;
		if (r.lng("MRUID", 0) == 0) {
			m = s.newUser("", null, 1);
			m.owner = d.uid();
		} else {
			m = record(s, d, r.lng("MRUID", 0));
		}
		UserApi.apply(s, m, r, false);
		return s.userJson(m, false);
	}

	/**
	 * Sends the patient of a case record an invitation by SMS and keeps the mobile on the record; the
	 * record's user is registered under the mobile, or the account that has it is linked.
	 */
	private static Object mrUserRegist(Store s, Req r) throws Exception {
		Store.User d = BackendServer.auth(s, r);
		Store.User m = record(s, d, r.lng("uid", 0));
		String mobile = BackendServer.need(r, "mobile");
		Store.User account = s.byMobile(mobile);
		m.p.put("Mobile", mobile);
		s.smsLog.put(mobile, d.p.optString("Name") + "医生为您建立了病历，请下载应用查看");
		if (account == null || account == m) {
			m.registered = true;
		} else {
			// 4: imported offline (RelationShip.SOURCE_SAOMIAO, "线下导入")
			s.relate(d.uid(), account.uid(), 4);
			s.relate(account.uid(), d.uid(), 4);
		}
		return null;
	}

	private static Object mrUserDel(Store s, Req r) throws Exception {
		Store.User d = BackendServer.auth(s, r);
		Store.User m = record(s, d, r.lng("MRUid", 0));
		s.users.remove(m.uid());
		s.questions.values().removeIf(q -> q.mr && q.q.optLong("Uid") == m.uid());
		return 1;
	}

	private static Object mrUserList(Store s, Req r) throws Exception {
		Store.User d = BackendServer.auth(s, r);
		List<JSONObject> all = new ArrayList<>();
		for (Store.User m : s.users.values()) {
			if (m.owner != d.uid()) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("Uid", m.uid());
			o.put("Source", m.owner);
			o.put("User", s.userJson(m, false));
			if (r.integer("need_question", 0) != 0) {
				Store.Question last = null;
				for (Store.Question q : s.questions.values()) {
					if (q.mr && q.q.optLong("Uid") == m.uid()) {
						last = q;
					}
				}
				if (last != null && last.answer != null) {
					o.put("Answer", last.answer);
				}
			}
			all.add(0, o);
		}
		return new JSONObject().put("Count", all.size()).put("MRUsers", BackendServer.array(BackendServer.after(all,
				o -> o.optLong("Uid") == r.lng("startuid", 0), r.integer("pagesize", 0))));
	}

	/** A question of a case record, with the doctor's plan in the same request. */
	private static Object mrQuestionSet(Store s, Req r) throws Exception {
		Store.User d = BackendServer.auth(s, r);
		Store.Question q;
		long qid = r.lng("qId", 0);
		if (qid != 0) {
			q = s.questions.get(qid);
			if (q == null || !q.mr || q.owner != d.uid()) {
				throw new ApiError(-1006, "问题ID不存在");
			}
		} else {
			q = question(s, record(s, d, r.lng("mruid", 0)).uid(), d.uid(), 3);
			q.mr = true;
			q.owner = d.uid();
			s.questions.put(q.qid(), q);
		}
		fields(q, r);
		if (r.str("Malady") != null || r.str("Drug_0") != null || r.has("TreatMentsCount")) {
			q.answer = answer(s, q.answer, r, q);
		}
		return new JSONObject(q.q.toString());
	}

	private static Object mrQuestionList(Store s, Req r) throws Exception {
		Store.User d = BackendServer.auth(s, r);
		List<Store.Question> found = new ArrayList<>();
		for (Store.Question q : s.questions.values()) {
			if (q.mr && q.owner == d.uid() && q.q.optLong("Uid") == r.lng("uid", 0)) {
				found.add(q);
			}
		}
		found.sort(Comparator.comparingLong(Store.Question::qid).reversed());
		List<JSONObject> page = new ArrayList<>();
		for (Store.Question q : BackendServer.after(found, x -> x.qid() == r.lng("startQid", 0), r.integer("pageSize", 10))) {
			page.add(s.questionAnswer(q, d.uid()));
		}
		return new JSONObject().put("Count", found.size()).put("Questions", BackendServer.array(page));
	}
}
