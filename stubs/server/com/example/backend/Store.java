package com.example.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the backend replacement keeps, in memory: accounts and their sessions, questions with
 * answers and appraisals, chat records and pushed messages, relationships and follows, answer
 * templates, wallets, uploaded files, the community, information articles, treatment projects and
 * reservations. Operator data (doctors, plates, articles, projects, hospitals) is read from the seed
 * files under the data folder when the server starts.
 */
final class Store {

	/** An account, or a case record (MR user) that a doctor keeps for a patient. */
	static final class User {
		/** The fields as the app's User class names them. */
		final JSONObject p = new JSONObject();
		String pwd;
		String payPwd;
		String token;
		String thirdType;
		String thirdId;
		double balance;
		/** For a case record: the doctor who keeps it; 0 for an account. */
		long owner;
		/** A case record registered as its patient's account under its mobile (MR.User.Regist). */
		boolean registered;

		long uid() {
			return p.optLong("Uid");
		}

		int type() {
			return p.optInt("User_Type");
		}
	}

	static final class Question {
		final JSONObject q = new JSONObject();
		JSONObject answer;
		JSONObject appraise;
		/** A question of a case record: kept by the doctor in owner. */
		boolean mr;
		long owner;
		final Set<Long> followers = new HashSet<>();

		long qid() {
			return q.optLong("Qid");
		}

		int status() {
			return q.optInt("Status");
		}
	}

	final Path data;
	private final AtomicLong ids = new AtomicLong(1000);
	final Map<Long, User> users = new LinkedHashMap<>();
	/** Every session token handed out, to its user: an earlier login stays valid. */
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, String> smsLog = new HashMap<>();
	/** Invitation codes a doctor sent: code to doctor uid. */
	final Map<String, Long> inviteCodes = new HashMap<>();
	final Map<Long, Question> questions = new LinkedHashMap<>();
	final List<JSONObject> sessions = new ArrayList<>();
	/** Pushed messages: each has id, to, from, Type, kv (the Key/Value array) and received. */
	final List<JSONObject> messages = new ArrayList<>();
	/** Relationship rows, keyed "owner:rsuid". */
	final Map<String, JSONObject> relationships = new LinkedHashMap<>();
	final List<JSONObject> follows = new ArrayList<>();
	final Map<Long, JSONObject> templates = new LinkedHashMap<>();
	final Map<Long, List<JSONObject>> records = new HashMap<>();
	final Map<Long, List<JSONObject>> banks = new HashMap<>();
	/** Recharge orders by OrderID; open (Status 3) until the payment platform confirms them. */
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	final Map<String, Req.Upload> uploads = new HashMap<>();
	final List<JSONObject> plates = new ArrayList<>();
	final Map<Long, JSONObject> topics = new LinkedHashMap<>();
	final Map<Long, JSONObject> comments = new LinkedHashMap<>();
	final Map<Long, Set<Long>> favorites = new HashMap<>();
	final List<JSONObject> infos = new ArrayList<>();
	final Map<Long, Set<Long>> infoFollows = new HashMap<>();
	final List<JSONObject> projects = new ArrayList<>();
	final List<JSONObject> projectComments = new ArrayList<>();
	final Map<Long, JSONObject> reserves = new LinkedHashMap<>();
	/** Every hospital of Hospital.txt, with its Key path added as Province and City. */
	final List<JSONObject> hospitals = new ArrayList<>();
	final Map<Long, Integer> shares = new HashMap<>();
	/** The pharmacy's catalogue, the data file Medicinal.txt. */
	private JSONArray medicinal;

	Store(Path data) throws IOException, JSONException {
		this.data = data;
		seed();
	}

	long nextId() {
		return ids.incrementAndGet();
	}

	// ---- seed ----

	private void seed() throws IOException, JSONException {
		JSONArray doctors = new JSONArray(read("seed/doctors.json"));
		for (int i = 0; i < doctors.length(); i++) {
			JSONObject d = doctors.getJSONObject(i);
			User u = newUser(d.getString("Mobile"), md5(d.getString("Password")), 2);
			users.remove(u.uid());
			users.put(d.getLong("Uid"), u);
			for (java.util.Iterator<String> it = d.keys(); it.hasNext();) {
				String k = it.next();
				if (!k.equals("Password") && !k.equals("Wallet")) {
					u.p.put(k, d.get(k));
				}
			}
			// The doctor's earlier wallet records, oldest first: each adds its Cost to the balance.
			JSONArray wallet = d.optJSONArray("Wallet");
			for (int j = 0; wallet != null && j < wallet.length(); j++) {
				JSONObject w = new JSONObject(wallet.getJSONObject(j).toString());
				w.put("Uid", u.uid());
				w.put("Status", 0);
				w.put("Qid", 0);
				records.computeIfAbsent(u.uid(), k -> new ArrayList<>()).add(w);
				u.balance += w.getDouble("Cost");
			}
			if (d.has("Cost")) {
				setCost(u, 1, d.getDouble("Cost"));
			}
		}
		JSONArray a = new JSONArray(read("seed/plates.json"));
		for (int i = 0; i < a.length(); i++) {
			plates.add(a.getJSONObject(i));
		}
		a = new JSONArray(read("seed/information.json"));
		for (int i = 0; i < a.length(); i++) {
			JSONObject info = a.getJSONObject(i);
			info.put("CreateTime", now());
			infos.add(info);
		}
		a = new JSONArray(read("seed/projects.json"));
		for (int i = 0; i < a.length(); i++) {
			JSONObject pr = a.getJSONObject(i);
			pr.put("ctime", now());
			projects.add(pr);
		}
		medicinal = new JSONArray(read("mf/Medicinal.txt"));
		JSONArray provinces = new JSONArray(read("mf/Hospital.txt"));
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject pv = provinces.getJSONObject(i);
			JSONArray cities = pv.getJSONArray("Value");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject city = cities.getJSONObject(j);
				JSONArray hs = city.getJSONArray("Value");
				for (int k = 0; k < hs.length(); k++) {
					JSONObject h = new JSONObject(hs.getJSONObject(k).toString());
					h.put("Province", pv.getString("Key"));
					h.put("City", city.getString("Key"));
					hospitals.add(h);
				}
			}
		}
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
	}

	// ---- users ----

	User newUser(String mobile, String pwdMd5, int type) throws JSONException {
		User u = new User();
		long uid = 10000 + nextId();
		u.p.put("Uid", uid);
		u.p.put("Mobile", mobile == null ? "" : mobile);
		u.p.put("User_Type", type);
		blankProfile(u.p);
		u.p.put("CreateTime", now());
		u.pwd = pwdMd5;
		users.put(uid, u);
		return u;
	}

	/** An empty profile as the app reads it: blank texts, and 0001-01-01 for no birthday. */
	static JSONObject blankProfile(JSONObject p) throws JSONException {
		for (String text : new String[] { "Name", "Nick", "Desc", "Tel", "Hospital", "Departments", "Job", "Nation",
				"Province", "City", "County", "Certificate_Number" }) {
			p.put(text, "");
		}
		p.put("Birth", "0001-01-01 00:00:00");
		p.put("Sex", 0);
		p.put("Pic", "");
		p.put("Is_Cert", 0);
		p.put("Is_Ban", 0);
		p.put("Is_Accept_Invite", 0);
		p.put("Cost", 0);
		p.put("CostList", new JSONArray());
		for (String list : new String[] { "Skilled", "Professional", "IdCard", "Employee_Card", "Certificate",
				"Allergen", "DrugAllergen", "MedicalHistory", "FamilyMedicalHistory" }) {
			p.put(list, new JSONArray());
		}
		return p;
	}

	User byMobile(String mobile) {
		if (mobile == null) {
			return null;
		}
		for (User u : users.values()) {
			if ((u.owner == 0 || u.registered) && mobile.equals(u.p.optString("Mobile"))) {
				return u;
			}
		}
		return null;
	}

	User byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		Long uid = tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	/** Starts a new session for the user and returns its token. */
	String login(User u) throws JSONException {
		u.token = md5(u.uid() + ":" + System.nanoTime() + ":" + nextId());
		tokens.put(u.token, u.uid());
		u.p.put("LastLogin_Time", now());
		return u.token;
	}

	/** Sets one entry of the user's price list; Key 1 (the ask price) is also the user's Cost. */
	void setCost(User u, int key, double value) throws JSONException {
		JSONArray list = u.p.optJSONArray("CostList");
		JSONArray out = new JSONArray();
		boolean set = false;
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			if (e.getInt("Key") == key) {
				e.put("Value", value);
				set = true;
			}
			out.put(e);
		}
		if (!set) {
			out.put(new JSONObject().put("Key", key).put("Value", value));
		}
		u.p.put("CostList", out);
		if (key == 1) {
			u.p.put("Cost", value);
		}
	}

	/** The user as others see it; the owner also gets the session token. */
	JSONObject userJson(User u, boolean self) throws JSONException {
		JSONObject o = new JSONObject(u.p.toString());
		if (self && u.token != null) {
			o.put("Token", u.token);
		}
		o.put("project_count", projectsOf(u.uid()).size());
		return o;
	}

	/** The user of that uid; nobody (uid 0, as the doctor of a question no one took) has a blank profile. */
	JSONObject userJson(long uid) throws JSONException {
		User u = users.get(uid);
		return u == null ? blankProfile(new JSONObject().put("Uid", 0).put("User_Type", 0)) : userJson(u, false);
	}

	/** The UserWrapper of the app: the user with the viewer's follow and relationship state. */
	JSONObject wrapper(User u, long viewer) throws JSONException {
		JSONObject w = new JSONObject();
		w.put("Uid", u.uid());
		w.put("User", userJson(u, false));
		w.put("Is_Follow", following(viewer, 1, u.uid()) ? 1 : 0);
		w.put("FollowerCount", followers(1, u.uid()).size());
		JSONObject rs = relationships.get(viewer + ":" + u.uid());
		if (rs != null) {
			w.put("RelationShip", rs);
			Question last = lastQuestionBetween(viewer, u.uid());
			if (last != null) {
				w.put("QuestionSearch", questionSearch(last));
			}
		}
		return w;
	}

	// ---- questions ----

	Question lastQuestionBetween(long a, long b) {
		Question last = null;
		for (Question q : questions.values()) {
			long p = q.q.optLong("Uid"), d = q.q.optLong("Doctor_Uid");
			if (!q.mr && ((p == a && d == b) || (p == b && d == a))) {
				last = q;
			}
		}
		return last;
	}

	JSONObject questionSearch(Question q) throws JSONException {
		JSONObject s = new JSONObject();
		for (String k : new String[] { "Qid", "Sex", "Age", "Cost", "Content", "Status", "Uid", "Doctor_Uid", "Level",
				"Doctor_Time", "Appraise_Time", "Cost_Time", "CreateTime", "Finish_Time", "Is_Appraise", "Is_Appoint",
				"Is_Cost", "Is_User_Del_Question", "Is_Doc_Del_Question" }) {
			if (q.q.has(k)) {
				s.put(k, q.q.get(k));
			}
		}
		s.put("id", q.qid());
		s.put("FollowerCount", q.followers.size());
		s.put("Is_Answerd", q.answer != null ? 1 : 0);
		if (q.answer != null) {
			s.put("Malady", q.answer.optString("Malady"));
			s.put("Disease_Inference", q.answer.optString("Disease_Inference"));
		}
		return s;
	}

	/**
	 * The QuestionAnswer of the app. A question without answer or appraisal has them empty, as the
	 * app reads their fields on every question; HaoYaoShi_Drugs are the drugs of the answer that
	 * the pharmacy sells.
	 */
	JSONObject questionAnswer(Question q, long viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("Qid", q.qid());
		o.put("Question", new JSONObject(q.q.toString()));
		o.put("Patient_User", userJson(q.q.optLong("Uid")));
		o.put("Doctor_User", userJson(q.q.optLong("Doctor_Uid")));
		o.put("Answer", q.answer != null ? q.answer : emptyAnswer(q));
		o.put("Appraise", q.appraise != null ? q.appraise : new JSONObject());
		o.put("Is_Follow", q.followers.contains(viewer) ? 1 : 0);
		o.put("FollowerCount", q.followers.size());
		o.put("HaoYaoShi_Drugs", pharmacyDrugs(q.answer));
		return o;
	}

	/** The answer of a question before its doctor writes one: every field empty. */
	JSONObject emptyAnswer(Question q) throws JSONException {
		JSONObject a = new JSONObject();
		a.put("Qaid", 0);
		a.put("Qid", q.qid());
		a.put("Doctor_Uid", q.q.optLong("Doctor_Uid"));
		a.put("Patient_Uid", q.q.optLong("Uid"));
		a.put("Malady", "");
		a.put("Disease_Inference", "");
		a.put("Symptom", new JSONArray());
		a.put("Part", new JSONArray());
		a.put("Treatments", new JSONArray());
		a.put("Is_Hide_Answer", 0);
		return a;
	}

	/** The drugs of the pharmacy's catalogue (the data file Medicinal.txt) that an answer names. */
	JSONArray pharmacyDrugs(JSONObject answer) throws JSONException {
		JSONArray out = new JSONArray();
		if (answer == null) {
			return out;
		}
		StringBuilder text = new StringBuilder(answer.optString("Malady"));
		JSONArray ts = answer.optJSONArray("Treatments");
		for (int i = 0; ts != null && i < ts.length(); i++) {
			text.append('\n').append(ts.getJSONObject(i).optString("Drug")).append('\n')
					.append(ts.getJSONObject(i).optString("Advice"));
		}
		for (int i = 0; i < medicinal.length(); i++) {
			String drug = medicinal.getString(i);
			if (!drug.isEmpty() && text.indexOf(drug) >= 0) {
				out.put(drug);
			}
		}
		return out;
	}

	// ---- follows and relationships ----

	boolean following(long follower, int type, long id) {
		return findFollow(follower, type, id) != null;
	}

	JSONObject findFollow(long follower, int type, long id) {
		for (JSONObject f : follows) {
			if (f.optLong("Follower_Uid") == follower && f.optInt("Following_Type") == type
					&& f.optLong("Following_Id") == id) {
				return f;
			}
		}
		return null;
	}

	List<JSONObject> followers(int type, long id) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject f : follows) {
			if (f.optInt("Following_Type") == type && f.optLong("Following_Id") == id) {
				out.add(f);
			}
		}
		return out;
	}

	/** The owner's row for rsuid, made on first contact (a question taken, a message, an invite). */
	JSONObject relate(long owner, long rsuid, int source) throws JSONException {
		String key = owner + ":" + rsuid;
		JSONObject rs = relationships.get(key);
		if (rs == null) {
			User other = users.get(rsuid), self = users.get(owner);
			rs = new JSONObject();
			rs.put("id", String.valueOf(nextId()));
			rs.put("RSID", nextId());
			rs.put("Uid", owner);
			rs.put("RSUid", rsuid);
			rs.put("Name", other == null ? "" : other.p.optString("Name"));
			rs.put("Mobile", other == null ? "" : other.p.optString("Mobile"));
			rs.put("RSUser_Type", other == null ? 0 : other.type());
			rs.put("User_Type", self == null ? 0 : self.type());
			rs.put("RSSource", source);
			rs.put("IS_RSAcceptMSG", 1);
			rs.put("Is_Follow", 0);
			rs.put("Diagnose", "");
			rs.put("Condition", "");
			rs.put("CreateTime", now());
			relationships.put(key, rs);
		}
		return rs;
	}

	// ---- messages ----

	/**
	 * Keeps a message for the user in to, in the Key/Value form the push service delivers, so that
	 * Message.GetHistory can hand it back and a test can deliver it to MessageReceiver.
	 */
	JSONObject push(long to, long from, int type, Map<String, Object> values) throws JSONException {
		long id = nextId();
		JSONArray kv = new JSONArray();
		kv.put(new JSONObject().put("Key", "id").put("Value", String.valueOf(id)));
		kv.put(new JSONObject().put("Key", "Type").put("Value", type));
		kv.put(new JSONObject().put("Key", "pushtime").put("Value", now()));
		for (Map.Entry<String, Object> e : values.entrySet()) {
			kv.put(new JSONObject().put("Key", e.getKey()).put("Value", e.getValue()));
		}
		JSONObject m = new JSONObject();
		m.put("id", id);
		m.put("to", to);
		m.put("from", from);
		m.put("Type", type);
		m.put("kv", kv);
		m.put("CreateTime", now());
		m.put("Is_Received", 0);
		messages.add(m);
		return m;
	}

	/** Keeps a message whose payload is a JSON object of its own (the reservation notices). */
	void pushRaw(long to, long from, JSONObject payload) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("id", nextId());
		m.put("to", to);
		m.put("from", from);
		m.put("payload", payload);
		m.put("CreateTime", now());
		m.put("Is_Received", 0);
		messages.add(m);
	}

	// ---- community, projects ----

	JSONObject cuser(long uid) throws JSONException {
		User u = users.get(uid);
		JSONObject c = new JSONObject();
		c.put("uid", uid);
		c.put("name", u == null ? "" : u.p.optString("Name"));
		c.put("hospital", u == null ? "" : u.p.optString("Hospital"));
		c.put("pic", u == null ? "" : u.p.optString("Pic"));
		c.put("sex", u == null ? 0 : u.p.optInt("Sex"));
		return c;
	}

	List<JSONObject> projectsOf(long doctor) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : projects) {
			JSONArray ds = p.optJSONArray("doctor_ids");
			for (int i = 0; ds != null && i < ds.length(); i++) {
				if (ds.optLong(i) == doctor) {
					out.add(p);
					break;
				}
			}
		}
		return out;
	}

	JSONObject project(long id) {
		for (JSONObject p : projects) {
			if (p.optLong("id") == id) {
				return p;
			}
		}
		return null;
	}

	JSONObject hospital(String name) {
		if (name == null) {
			return null;
		}
		for (JSONObject h : hospitals) {
			if (name.equals(h.optString("FullName")) || name.equals(h.optString("Name"))) {
				return h;
			}
		}
		return null;
	}

	// ---- helpers ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
