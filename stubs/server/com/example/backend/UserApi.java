package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Accounts: codes by SMS, registration, logins, profiles, certification, pictures, versions. */
final class UserApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Profile fields that the certification review covers: locked while approved or under review. */
	private static final List<String> CERT_FIELDS = Arrays.asList("name", "sex", "birth", "hospital",
			"professional", "skilled", "certificate_number", "certificate", "employee_card", "idcard");
	private static final List<String> TEXT_FIELDS = Arrays.asList("Name", "Nick", "Desc", "Tel", "Hospital",
			"Departments", "Job", "Nation", "Province", "City", "County", "Pic", "GT_ClientID", "Certificate_Number");
	private static final List<String> INT_FIELDS = Arrays.asList("Marital_Status", "Pregnant_Status",
			"Is_Accept_Invite");
	private static final List<String> LIST_FIELDS = Arrays.asList("Skilled", "Professional", "Certificate",
			"Employee_Card", "IdCard", "Allergen", "DrugAllergen", "MedicalHistory", "FamilyMedicalHistory");
	/** The picture lists, which UploadZhengshuActivity sends one path at a time. */
	private static final List<String> PICTURE_FIELDS = Arrays.asList("Certificate", "Employee_Card", "IdCard");

	private UserApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("confirmcode.get", UserApi::confirmCodeGet);
		m.put("user.checkregist", UserApi::checkRegist);
		m.put("user.regist", UserApi::regist);
		m.put("user.setpwd", UserApi::setPwd);
		m.put("user.login", UserApi::login);
		m.put("user.smslogin", UserApi::smsLogin);
		m.put("user.thirdlogin", UserApi::thirdLogin);
		m.put("user.get", UserApi::get);
		m.put("user.getlist", UserApi::getList);
		m.put("user.set", UserApi::set);
		m.put("sys.uploadpic", UserApi::uploadPic);
		m.put("sys.getver", (s, r) -> new JSONArray(s.read("seed/versions.json")));
		m.put("sys.share.callback", UserApi::shareCallBack);
	}

	// ---- codes ----

	private static Object confirmCodeGet(Store s, Req r) throws Exception {
		String mobile = BackendServer.need(r, "mobile");
		String code = code();
		s.smsCodes.put(mobile, code);
		s.smsLog.put(mobile, "您的验证码是" + code);
		System.out.println("[backend] SMS to " + mobile + ": code " + code);
		return 1;
	}

	/** A random code of six digits. */
	static String code() {
		return String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
	}

	/** Checks the code last sent to the mobile; a code serves once. */
	static void checkCode(Store s, String mobile, String code) throws ApiError {
		if (code == null || code.trim().isEmpty()) {
			throw new ApiError(-1003, "验证码不能为空");
		}
		if (!code.trim().equals(s.smsCodes.get(mobile))) {
			throw new ApiError(-1004, "验证码错误");
		}
		s.smsCodes.remove(mobile);
	}

	// ---- registration and login ----

	private static Object checkRegist(Store s, Req r) {
		String mobile = r.str("mobile");
		if (mobile == null || mobile.trim().isEmpty()) {
			return -1002;
		}
		return s.byMobile(mobile.trim()) == null ? 1 : 0;
	}

	private static Object regist(Store s, Req r) throws Exception {
		String mobile = BackendServer.need(r, "mobile");
		String pwd = BackendServer.need(r, "pwd");
		if (s.byMobile(mobile) != null) {
			throw new ApiError(-2003, "手机号码已经注册");
		}
		checkCode(s, mobile, r.str("confirmCode"));
		Store.User u = s.newUser(mobile, Store.md5(pwd), r.integer("User_Type", 2));
		s.login(u);
		return s.userJson(u, true);
	}

	private static Object setPwd(Store s, Req r) throws Exception {
		String mobile = BackendServer.need(r, "mobile");
		String pwd = BackendServer.need(r, "pwd");
		Store.User u = s.byMobile(mobile);
		if (u == null) {
			throw new ApiError(-2002, "手机号不存在");
		}
		checkCode(s, mobile, r.str("confirmCode"));
		u.pwd = Store.md5(pwd);
		return s.userJson(u, false);
	}

	/** The password comes as the md5 of what the user typed. */
	private static Object login(Store s, Req r) throws Exception {
		String mobile = BackendServer.need(r, "mobile");
		Store.User u = s.byMobile(mobile);
		if (u == null) {
			throw new ApiError(-2002, "手机号不存在");
		}
		String pwd = r.str("pwd");
		if (pwd == null || u.pwd == null || !u.pwd.equalsIgnoreCase(pwd.trim())) {
			throw new ApiError(-2001, "手机号密码错误");
		}
		s.login(u);
		return s.userJson(u, true);
	}

	private static Object smsLogin(Store s, Req r) throws Exception {
		String mobile = BackendServer.need(r, "mobile");
		Store.User u = s.byMobile(mobile);
		if (u == null) {
			throw new ApiError(-2002, "手机号不存在");
		}
		checkCode(s, mobile, r.str("ConfirmCode"));
		s.login(u);
		return s.userJson(u, true);
	}

	/** A first sign-in with a third-party id opens an account without a mobile. */
	private static Object thirdLogin(Store s, Req r) throws Exception {
		String type = BackendServer.need(r, "third_type");
		String id = BackendServer.need(r, "third_id");
		Store.User found = null;
		for (Store.User u : s.users.values()) {
			if (type.equals(u.thirdType) && id.equals(u.thirdId)) {
				found = u;
			}
		}
		if (found == null) {
			found = s.newUser("", null, 2);
			found.thirdType = type;
			found.thirdId = id;
		}
		s.login(found);
		return s.userJson(found, true);
	}

	// ---- profiles ----

	private static Object get(Store s, Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (long uid : r.longs("uids")) {
			Store.User u = s.users.get(uid);
			if (u != null) {
				out.put(s.userJson(u, false));
			}
		}
		return out;
	}

	/** Users of one type whose name, hospital or skills hold the keyword, or whose mobile is the keyword. */
	private static Object getList(Store s, Req r) throws Exception {
		int type = r.integer("User_Type", 2);
		String key = r.str("KeyWord", "").trim();
		List<JSONObject> users = new ArrayList<>();
		for (Store.User u : s.users.values()) {
			if (u.owner != 0 || u.type() != type) {
				continue;
			}
			if (!key.isEmpty() && !(u.p.optString("Name").contains(key) || u.p.optString("Mobile").equals(key)
					|| u.p.optString("Hospital").contains(key)
					|| u.p.optJSONArray("Skilled").toString().contains(key)
					|| u.p.optJSONArray("Professional").toString().contains(key))) {
				continue;
			}
			users.add(s.wrapper(u, 0));
		}
		return new JSONObject().put("Count", users.size()).put("Users", BackendServer.array(users));
	}

	/** Changes the signed-in user's profile; the reply is the whole user. */
	private static Object set(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		apply(s, u, r, true);
		return s.userJson(u, true);
	}

	/**
	 * Writes the profile fields the request holds. For an account, the certification fields are
	 * locked while it is approved or under review, except in the request that submits it for review.
	 */
	static void apply(Store s, Store.User u, Req r, boolean account) throws Exception {
		boolean submit = account && r.integer("Is_Cert", -1) == 3;
		int cert = u.p.optInt("Is_Cert");
		if (account && (cert == 3 || (cert == 1 && !submit))) {
			for (String f : CERT_FIELDS) {
				if (r.str(f) != null) {
					throw new ApiError(-2005, "您已经认证或者正在等待审核认证中，不可修改数据");
				}
			}
		}
		if (account && r.has("mobile") && !r.str("mobile").equals(u.p.optString("Mobile"))) {
			String mobile = r.str("mobile").trim();
			Store.User other = s.byMobile(mobile);
			if (other != null && other != u) {
				throw new ApiError(-2003, "手机号码已经注册");
			}
			checkCode(s, mobile, r.str("ConfirmCode"));
			u.p.put("Mobile", mobile);
		}
		for (String f : TEXT_FIELDS) {
			if (r.str(f) != null) {
				u.p.put(f, r.str(f));
			}
		}
		if (r.str("Hospital") != null) {
			JSONObject h = s.hospital(r.str("Hospital"));
			u.p.put("Hospital_ShortName", h == null ? "" : h.optString("Name"));
			u.p.put("Hospital_Level", h == null ? "" : h.optString("Level"));
		}
		for (String f : INT_FIELDS) {
			if (r.has(f)) {
				u.p.put(f, r.integer(f, 0));
			}
		}
		if (r.has("Sex")) {
			String sex = r.str("Sex").trim();
			if (!sex.matches("[01]|男|女")) {
				throw new ApiError(-1002, "性别有误");
			}
			u.p.put("Sex", sex.equals("男") || sex.equals("0") ? 0 : 1);
		}
		if (r.str("Birth") != null) {
			u.p.put("Birth", date(r.str("Birth")));
		}
		for (String f : LIST_FIELDS) {
			if (r.str(f) != null) {
				// a picture list adds a path it doesn't hold yet, and an empty value clears it
				List<String> values = r.list(f);
				JSONArray kept = u.p.optJSONArray(f);
				if (PICTURE_FIELDS.contains(f) && kept != null && !values.isEmpty()) {
					for (String v : values) {
						if (!QuestionApi.overlaps(kept, Collections.singletonList(v))) {
							kept.put(v);
						}
					}
				} else {
					u.p.put(f, BackendServer.array(values));
				}
			}
		}
		// parameter names are read case-blind: "cost" in the Key:Value form is the list below
		if (r.has("Cost") && !r.str("Cost").contains(":")) {
			s.setCost(u, 1, r.dbl("Cost", 0));
		}
		if (r.has("cost") && r.str("cost").contains(":")) {
			for (String pair : r.str("cost").split(",")) {
				String[] kv = pair.split(":");
				if (kv.length == 2 && !kv[1].trim().equals("null")) {
					s.setCost(u, Integer.parseInt(kv[0].trim()), Double.parseDouble(kv[1].trim()));
				}
			}
		}
		if (account && r.has("User_Type")) {
			u.p.put("User_Type", r.integer("User_Type", u.type()));
		}
		if (submit) {
			u.p.put("Is_Cert", 3);
		}
	}

	/** A date as the app parses it: "yyyy-MM-dd HH:mm:ss" (a bare day gets midnight). */
	static String date(String v) {
		v = v.trim();
		return v.length() == 10 ? v + " 00:00:00" : v;
	}

	/** The operator's decision on a certification; the doctor gets message 2006 or 2007. */
	static void certify(Store s, long uid, boolean approved) throws JSONException {
		Store.User u = s.users.get(uid);
		if (u == null) {
			throw new IllegalArgumentException("no user " + uid);
		}
		u.p.put("Is_Cert", approved ? 1 : 2);
		Map<String, Object> v = new HashMap<>();
		String text = approved ? "您的认证资料已审核通过" : "您的认证资料未通过审核";
		v.put("Title", text);
		v.put("content", text);
		s.push(uid, 0, approved ? 2006 : 2007, v);
	}

	// ---- pictures and sharing ----

	/** Keeps the uploaded picture; Res is the name it is served back by (NAME, NAME_th.jpg, ...). */
	private static Object uploadPic(Store s, Req r) throws Exception {
		BackendServer.auth(s, r);
		Req.Upload pic = r.file("pic");
		if (pic == null) {
			throw new ApiError(-1002, "缺少参数 pic");
		}
		return FileApi.keep(s, "p", pic);
	}

	private static Object shareCallBack(Store s, Req r) throws Exception {
		Store.User u = BackendServer.auth(s, r);
		int credit = s.shares.getOrDefault(u.uid(), 0) + 1;
		s.shares.put(u.uid(), credit);
		return credit;
	}
}
