/*
 * Answers the clinic actions from the shared Store: register maps each lower-case action name to a
 * handler, and each project row is a copy of the stored project with its hospital's address,
 * phone, name and level merged in by item. A reservation is created only after the SMS code for
 * its mobile checks out, and it starts as 待确认 with the first of the project's doctor_ids, or 0, as
 * its doctor. Every later status change goes through status, which BackendServer's operator call
 * also uses: it refuses a reservation already 已消费 or 已取消, and it pushes the new status to the user
 * who booked. reserveStatus accepts only two targets: 已消费, for a 已确认 reservation of the requesting
 * doctor's project whose client_id matches, and 已取消. Handlers return plain JSON, a
 * BackendServer.ok envelope, or a Raw body such as the 300×300 QR code PNG.
 */
package com.example.backend;

import com.example.backend.BackendServer.Api;
import com.example.backend.BackendServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Treatment projects (/Client/TreatmentProject/), their comments and reservations
 * (/Client/DoctorReserve/), doctor lists and hospital pages, and the doctor's QR code. Most of
 * these answer with plain JSON; the ones whose app class is an OResponse get that envelope.
 */
final class ClinicApi {

	static final String PENDING = "待确认";
	static final String CONFIRMED = "已确认";
	static final String USED = "已消费";
	static final String CANCELLED = "已取消";

	private ClinicApi() {
	}

	static void register(Map<String, Api> m) {
		m.put("ajaxdoctortreatmentproject", ClinicApi::doctorProjects);
		m.put("doctorlist", ClinicApi::doctorList);
		m.put("hospitalhomedata", ClinicApi::hospitalHome);
		m.put("getprojectcount", ClinicApi::projectCount);
		m.put("projectcomments", ClinicApi::commentAdd);
		m.put("projectinfo", ClinicApi::projectInfo);
		m.put("projectlist", ClinicApi::projectList);
		m.put("ajaxprojectcommentslist", ClinicApi::commentList);
		m.put("reservecreate", ClinicApi::reserveCreate);
		m.put("reserveinfo", ClinicApi::reserveInfo);
		m.put("reservelist", ClinicApi::reserveList);
		m.put("reservestatus", ClinicApi::reserveStatus);
		m.put("getqrcode", ClinicApi::qrcode);
		m.put("qrcodeimage", ClinicApi::qrcodeImage);
	}

	// ---- projects ----

	/** A project as the lists show it, with its hospital's address, phone and level. */
	private static JSONObject item(Store s, JSONObject p) throws JSONException {
		JSONObject o = new JSONObject(p.toString());
		o.remove("doctor_ids");
		JSONObject h = s.hospital(p.optString("hospital"));
		o.put("hospital_address", h == null ? "" : h.optString("Address"));
		o.put("hospital_officeTel", h == null ? "" : h.optString("Tel"));
		o.put("hospital_Info", new JSONObject().put("shortname", h == null ? "" : h.optString("Name"))
				.put("level", h == null ? "" : h.optString("Level")));
		return o;
	}

	private static JSONObject project(Store s, long id) throws ApiError {
		JSONObject p = s.project(id);
		if (p == null) {
			throw new ApiError(-1006, "项目不存在");
		}
		return p;
	}

	private static Object doctorProjects(Store s, Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject p : s.projectsOf(r.lng("doctorid", 0))) {
			out.put(item(s, p));
		}
		return out;
	}

	/** The projects of a category ("" for all), ten to a page when a page is asked for. */
	private static Object projectList(Store s, Req r) throws Exception {
		String category = r.str("category", "");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : s.projects) {
			if (category.isEmpty() || category.equals(p.optString("category"))) {
				found.add(item(s, p));
			}
		}
		int page = r.integer("page", 0);
		if (page > 0) {
			int from = (page - 1) * 10;
			found = from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + 10));
		}
		return BackendServer.array(found);
	}

	private static Object projectCount(Store s, Req r) throws Exception {
		long doctor = r.lng("doctorid", 0);
		JSONObject data = new JSONObject().put(String.valueOf(doctor), s.projectsOf(doctor).size());
		return new JSONObject().put("data", data).put("code", 200).put("msg", "success");
	}

	private static Object projectInfo(Store s, Req r) throws Exception {
		JSONObject p = project(s, r.lng("id", 0));
		JSONObject o = item(s, p);
		o.put("comments", comments(s, p.getLong("id")));
		JSONArray doctors = new JSONArray();
		JSONArray ids = p.optJSONArray("doctor_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			doctors.put(s.userJson(ids.optLong(i)));
		}
		o.put("doctor_info", doctors);
		return o;
	}

	private static JSONArray comments(Store s, long project) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = s.projectComments.size() - 1; i >= 0; i--) {
			JSONObject c = s.projectComments.get(i);
			if (c.optLong("treatmentprojectid") == project) {
				out.put(c);
			}
		}
		return out;
	}

	/**
	 * A comment on a project: whether the treatment helped (是 / 不是) and the text. The app's
	 * reservation page sends its reservation's id as treatmentprojectid: the comment goes to that
	 * reservation's project, written by the patient who booked it.
	 */
	private static Object commentAdd(Store s, Req r) throws Exception {
		JSONObject reserve = reserve(s, r.lng("treatmentprojectid", 0));
		JSONObject p = project(s, reserve.optLong("treatmentprojectid"));
		String text = BackendServer.need(r, "comments");
		long doctor = r.lng("userid", 0);
		Store.User d = s.users.get(doctor);
		Store.User writer = s.users.get(reserve.optLong("userid"));
		JSONObject c = new JSONObject();
		c.put("treatmentprojectid", p.getLong("id"));
		c.put("comments", text);
		c.put("commentslevel", r.str("commentslevel", ""));
		c.put("commentstime", Store.now());
		c.put("doctor_id", doctor);
		c.put("doctor_name", d == null ? "" : d.p.optString("Name"));
		c.put("cuser", writer == null ? "" : writer.p.optString("Name"));
		c.put("user_pic", writer == null ? "" : writer.p.optString("Pic"));
		s.projectComments.add(c);
		return BackendServer.ok(null);
	}

	/** The comments of a project from index start up to end. */
	private static Object commentList(Store s, Req r) throws Exception {
		JSONArray all = comments(s, r.lng("treatmentprojectid", 0));
		int start = Math.max(0, r.integer("start", 0)), end = Math.min(all.length(), r.integer("end", all.length()));
		JSONArray out = new JSONArray();
		for (int i = start; i < end; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	// ---- doctors and hospitals ----

	/**
	 * Certified doctors, filtered by skill (any of the skills joined with #) and place, in
	 * recommended or name order, after start.
	 */
	private static Object doctorList(Store s, Req r) throws Exception {
		List<Store.User> found = new ArrayList<>();
		String skilled = r.str("skilled", ""), province = r.str("province", ""), city = r.str("city", "");
		for (Store.User u : s.users.values()) {
			if (u.owner != 0 || u.type() != 2 || u.p.optInt("Is_Cert") != 1) {
				continue;
			}
			boolean skill = skilled.isEmpty();
			for (String one : skilled.split("#")) {
				skill |= !one.isEmpty() && u.p.optJSONArray("Skilled").toString().contains(one);
			}
			if (skill && (province.isEmpty() || province.equals(u.p.optString("Province")))
					&& (city.isEmpty() || city.equals(u.p.optString("City")))) {
				found.add(u);
			}
		}
		if (r.integer("sort", 0) == 1) {
			found.sort(Comparator.comparing((Store.User u) -> u.p.optString("Name")));
		}
		List<JSONObject> users = new ArrayList<>();
		for (Store.User u : BackendServer.after(found, d -> d.uid() == r.lng("start", 0), r.integer("pagesize", 0))) {
			users.add(s.wrapper(u, 0));
		}
		return BackendServer.ok(new JSONObject().put("Count", found.size()).put("Users", BackendServer.array(users)));
	}

	private static Object hospitalHome(Store s, Req r) throws Exception {
		JSONObject h = s.hospital(r.str("hospital"));
		if (h == null) {
			throw new ApiError(-1006, "医院不存在");
		}
		JSONObject o = new JSONObject();
		for (String k : new String[] { "Address", "FullName", "Level", "Name", "Tel" }) {
			o.put(k, h.optString(k));
		}
		JSONArray projects = new JSONArray();
		for (JSONObject p : s.projects) {
			if (s.hospital(p.optString("hospital")) == h) {
				JSONObject t = new JSONObject();
				for (String k : new String[] { "hospital", "name", "url", "id", "discount_price", "original_price" }) {
					t.put(k, p.opt(k));
				}
				projects.put(t);
			}
		}
		o.put("treatmentproject", projects);
		JSONArray doctors = new JSONArray();
		for (Store.User u : s.users.values()) {
			if (u.owner == 0 && u.type() == 2 && u.p.optInt("Is_Cert") == 1
					&& s.hospital(u.p.optString("Hospital")) == h) {
				doctors.put(s.wrapper(u, 0));
			}
		}
		o.put("doctor_info", doctors);
		return o;
	}

	/** The address of the doctor's QR code picture. */
	private static Object qrcode(Store s, Req r) throws Exception {
		Store.User d = doctor(s, r);
		return BackendServer.ok("http://www.clinicdesk.example/Client/DoctorReserve/qrcodeImage/doctorid/" + d.uid());
	}

	/** The QR code picture (PNG) of the doctor's card, the address patients scan to follow him. */
	private static Object qrcodeImage(Store s, Req r) throws Exception {
		Store.User d = doctor(s, r);
		String card = "http://www.clinic.example/UrlControl/Follow_Set_ADD/" + d.type() + "/" + d.uid() + "/download.aspx";
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(card,
				com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		return new BackendServer.Raw(200, "image/png", png.toByteArray());
	}

	private static Store.User doctor(Store s, Req r) throws ApiError {
		Store.User d = s.users.get(r.lng("doctorid", 0));
		if (d == null || d.type() != 2 || d.owner != 0) {
			throw new ApiError(-1006, "医生不存在");
		}
		return d;
	}

	// ---- reservations ----

	private static JSONObject reserve(Store s, long id) throws ApiError {
		JSONObject o = s.reserves.get(id);
		if (o == null) {
			throw new ApiError(-1006, "预约不存在");
		}
		return o;
	}

	/** Books a project for a day (morning or afternoon) after the SMS code sent to the mobile. */
	private static Object reserveCreate(Store s, Req r) throws Exception {
		JSONObject p = project(s, r.lng("treatmentprojectid", 0));
		String mobile = BackendServer.need(r, "mobile");
		String name = BackendServer.need(r, "username");
		String time = BackendServer.need(r, "time");
		UserApi.checkCode(s, mobile, r.str("validatecode"));
		String[] dayPart = time.split(" ");
		long id = s.nextId();
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("reserve_no", "R" + id);
		o.put("userid", r.lng("userid", 0));
		o.put("client_id", r.str("client_id", ""));
		o.put("username", name);
		o.put("mobile", mobile);
		o.put("sex", r.str("sex", ""));
		o.put("age", r.integer("age", 0));
		o.put("treatmentprojectid", p.getLong("id"));
		o.put("booktime", UserApi.date(dayPart[0]));
		// An afternoon booking keeps is_afternoon 是; a morning one has none, as the app reads it.
		if (dayPart.length > 1 && dayPart[1].equals("是")) {
			o.put("is_afternoon", "是");
		}
		o.put("status", PENDING);
		o.put("ctime", Store.now());
		JSONArray ds = p.optJSONArray("doctor_ids");
		o.put("doctor_id", ds == null || ds.length() == 0 ? 0 : ds.optLong(0));
		s.reserves.put(id, o);
		return BackendServer.ok(o.getString("reserve_no"));
	}

	private static JSONObject detail(Store s, JSONObject o) throws JSONException {
		JSONObject p = s.project(o.optLong("treatmentprojectid"));
		JSONObject d = new JSONObject();
		d.put("hospital", p == null ? "" : p.optString("hospital"));
		d.put("name", p == null ? "" : p.optString("name"));
		d.put("url", p == null ? "" : p.optString("url"));
		d.put("discount_price", p == null ? 0 : p.optInt("discount_price"));
		for (String k : new String[] { "id", "status", "reserve_no", "booktime", "ctime", "is_afternoon", "doctor_id" }) {
			d.put(k, o.opt(k));
		}
		return d;
	}

	private static Object reserveInfo(Store s, Req r) throws Exception {
		return new JSONArray().put(detail(s, reserve(s, r.lng("reserveid", 0))));
	}

	private static Object reserveList(Store s, Req r) throws Exception {
		long user = r.lng("userid", 0);
		String status = r.str("status", "");
		JSONArray out = new JSONArray();
		List<JSONObject> all = new ArrayList<>(s.reserves.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject o = all.get(i);
			if (o.optLong("userid") == user && (status.isEmpty() || status.equals(o.optString("status")))) {
				JSONObject d = detail(s, o);
				d.remove("booktime");
				d.remove("ctime");
				d.remove("is_afternoon");
				d.remove("doctor_id");
				out.put(d);
			}
		}
		return out;
	}

	/**
	 * The doctor of a confirmed reservation marks it used (已消费) when he scans the patient's code
	 * (reserveid and client_id); a reservation not yet used may be cancelled.
	 */
	private static Object reserveStatus(Store s, Req r) throws Exception {
		JSONObject o = reserve(s, r.lng("reserveid", 0));
		String want = BackendServer.need(r, "status");
		if (want.equals(USED)) {
			if (!s.projectsOf(r.lng("doctorid", -1)).contains(s.project(o.optLong("treatmentprojectid")))) {
				throw new ApiError(-1015, "不是您的项目");
			}
			if (!o.optString("client_id").equals(r.str("client_id", ""))) {
				throw new ApiError(-1015, "预约码不符");
			}
			if (!o.optString("status").equals(CONFIRMED)) {
				throw new ApiError(-1015, "预约状态为" + o.optString("status") + "，不能消费");
			}
			o.put("doctor_id", r.lng("doctorid", 0));
		} else if (!want.equals(CANCELLED)) {
			throw new ApiError(-1015, "不能设为" + want);
		}
		status(s, o.getLong("id"), want);
		return BackendServer.ok(null);
	}

	/** Changes the status and tells the patient, as the push service does for reservations. */
	static void status(Store s, long id, String status) throws Exception {
		JSONObject o = reserve(s, id);
		if (o.optString("status").equals(USED) || o.optString("status").equals(CANCELLED)) {
			throw new ApiError(-1015, "预约已" + o.optString("status").substring(1));
		}
		o.put("status", status);
		s.pushRaw(o.optLong("userid"), 0,
				new JSONObject().put("reserveid", id).put("type", "reserve").put("status", status));
	}
}
