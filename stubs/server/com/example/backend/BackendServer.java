package com.example.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend, which can't be had here: the handler.aspx API
 * (...mf_test/handler.aspx?api=NAME), the data files under configservice_test/mf/data/, the
 * /Client/Community/, /Client/TreatmentProject/ and /Client/DoctorReserve/ actions, uploaded
 * pictures and voice served back by name, and the community image upload. Every placeholder host
 * of the app points here through stubs/hosts; the server listens on 127.0.0.1 on the port the
 * caller gives (80 for the tests and the start run), and serves the same over TLS on
 * 127.0.0.1:443 for the app's https URLs, with the self-signed certificate for those hosts in
 * stubs/server/tls (server.p12; trust.p12 holds the certificate for the client's
 * javax.net.ssl.trustStore, password "backend"). State lives in memory and starts from the seed
 * files in stubs/server/data on every start.
 */
public final class BackendServer {

	/** A failure the API reports with its own code and message. */
	static final class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A body sent as it is, without an envelope. */
	static final class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	interface Api {
		Object call(Store s, Req r) throws Exception;
	}

	private static final Map<String, Api> HANDLER = new HashMap<>();
	private static final Map<String, Api> COMMUNITY = new HashMap<>();
	private static final Map<String, Api> CLINIC = new HashMap<>();

	static {
		UserApi.register(HANDLER);
		QuestionApi.register(HANDLER);
		ChatApi.register(HANDLER);
		SocialApi.register(HANDLER);
		AccountApi.register(HANDLER);
		CommunityApi.register(COMMUNITY);
		ClinicApi.register(CLINIC);
	}

	private static HttpServer server;
	private static HttpsServer tlsServer;
	private static Store store;

	private BackendServer() {
	}

	/** Starts the server on 127.0.0.1:port, and on 127.0.0.1:443 over TLS, with fresh state from the seed files. */
	public static synchronized void start(int port) throws IOException {
		stop();
		try {
			store = new Store(dataDir());
		} catch (JSONException e) {
			throw new IOException("bad seed data", e);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.createContext("/", BackendServer::serve);
		s.start();
		server = s;
		HttpsServer t = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		t.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		t.createContext("/", BackendServer::serve);
		t.start();
		tlsServer = t;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (tlsServer != null) {
			tlsServer.stop(0);
			tlsServer = null;
		}
	}

	/** The TLS context of the self-signed certificate in stubs/server/tls/server.p12. */
	private static SSLContext tlsContext() throws IOException {
		char[] password = "backend".toCharArray();
		try (InputStream in = Files.newInputStream(dataDir().resolveSibling("tls").resolve("server.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("bad TLS key store", e);
		}
	}

	/** The last SMS code the server "sent" to the mobile, or null. */
	public static String lastSmsCode(String mobile) {
		synchronized (lock()) {
			return store.smsCodes.get(mobile);
		}
	}

	/** The last text the server "sent" to the mobile by SMS (codes, invitations), or null. */
	public static String lastSms(String mobile) {
		synchronized (lock()) {
			return store.smsLog.get(mobile);
		}
	}

	/** The operator's review of a doctor's certification: approved or rejected. */
	public static void certify(long uid, boolean approved) throws JSONException {
		synchronized (lock()) {
			UserApi.certify(store, uid, approved);
		}
	}

	/**
	 * The messages waiting for the user, each as the payload the push service would deliver to
	 * MessageReceiver (a JSON array of Key/Value pairs), oldest first.
	 */
	public static List<String> pendingPushes(long uid) {
		synchronized (lock()) {
			List<String> out = new ArrayList<>();
			for (JSONObject m : store.messages) {
				if (m.optLong("to") == uid && m.optInt("Is_Received") == 0) {
					out.add(m.has("kv") ? m.optJSONArray("kv").toString() : m.optJSONObject("payload").toString());
				}
			}
			return out;
		}
	}

	/**
	 * The payment platform's notice that the user paid his open recharge orders (what Alipay or
	 * WeChat Pay tells the backend once the money is in): their money reaches the wallet. Returns
	 * the sum credited.
	 */
	public static double payRecharges(long uid) throws JSONException {
		synchronized (lock()) {
			return AccountApi.confirmRecharges(store, uid);
		}
	}

	/** The operator's picture of a treatment project: the address that the project's rows show. */
	public static void setProjectPicture(long projectId, String url) throws JSONException {
		synchronized (lock()) {
			store.project(projectId).put("url", url);
		}
	}

	/** The operator's handling of a reservation: 已确认 (confirmed) or 已取消 (cancelled). */
	public static void setReserveStatus(long reserveId, String status) throws Exception {
		synchronized (lock()) {
			ClinicApi.status(store, reserveId, status);
		}
	}

	private static Object lock() {
		Store s = store;
		if (s == null) {
			throw new IllegalStateException("server not started");
		}
		return s;
	}

	private static Path dataDir() {
		return Paths.get("stubs/server/data");
	}

	// ---- envelopes ----

	static JSONObject ok(Object res) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("ResultCode", 200);
		o.put("Head", 0);
		o.put("ResultMessage", "SUCCESS");
		if (res != null) {
			o.put("Res", res);
		}
		return o;
	}

	static JSONObject fail(int code, String message) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("ResultCode", code);
		o.put("Head", 0);
		o.put("ResultMessage", message);
		return o;
	}

	static JSONObject mai(int code, String desc, Object data) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("desc", desc);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	static Raw json(Object body) {
		return new Raw(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- dispatch ----

	private static void serve(HttpExchange ex) throws IOException {
		Raw out;
		try {
			Req r = new Req(ex);
			synchronized (lock()) {
				out = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out.body);
		}
	}

	private static Raw route(Req r) throws Exception {
		Store s = store;
		String path = r.path;
		String lower = path.toLowerCase(Locale.ROOT);
		if (lower.endsWith("/handler.aspx")) {
			Api api = HANDLER.get(r.str("api", "").toLowerCase(Locale.ROOT));
			if (api == null) {
				return json(fail(-1011, "接口不存在: " + r.str("api")));
			}
			try {
				return json(ok(api.call(s, r)));
			} catch (ApiError e) {
				return json(fail(e.code, e.getMessage()));
			}
		}
		if (lower.contains("/configservice_test/mf/data/")) {
			return dataFile(s, path.substring(path.lastIndexOf('/') + 1));
		}
		String[] seg = path.split("/");
		int client = indexOf(seg, "Client");
		if (client >= 0 && client + 2 < seg.length) {
			String family = seg[client + 1];
			String action = seg[client + 2];
			r.addPathParams(seg, client + 3);
			if (family.equals("Community")) {
				Api api = COMMUNITY.get(action.toLowerCase(Locale.ROOT));
				if (api != null) {
					try {
						return toRaw(api.call(s, r));
					} catch (ApiError e) {
						return json(mai(e.code, e.getMessage(), null));
					}
				}
			} else {
				Api api = CLINIC.get(action.toLowerCase(Locale.ROOT));
				if (api != null) {
					try {
						return toRaw(api.call(s, r));
					} catch (ApiError e) {
						return json(fail(e.code, e.getMessage()));
					}
				}
			}
		}
		Raw page = path.startsWith("/Information/Detail/") ? SocialApi.page(s, path.substring(path.lastIndexOf('/') + 1)) : null;
		if (page != null) {
			return page;
		}
		Raw file = FileApi.serve(s, r);
		if (file != null) {
			return file;
		}
		return new Raw(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	private static Raw toRaw(Object o) {
		return o instanceof Raw ? (Raw) o : json(o);
	}

	private static int indexOf(String[] seg, String name) {
		for (int i = 0; i < seg.length; i++) {
			if (seg[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** A data file as stored; hospital.zip is Hospital.txt packed the way SplashActivity unpacks it. */
	private static Raw dataFile(Store s, String name) throws IOException {
		if (name.equalsIgnoreCase("hospital.zip")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("Hospital.txt"));
				zip.write(Files.readAllBytes(s.data.resolve("mf/Hospital.txt")));
				zip.closeEntry();
			}
			return new Raw(200, "application/zip", bytes.toByteArray());
		}
		Path f = s.data.resolve("mf").resolve(name).normalize();
		if (!f.startsWith(s.data.resolve("mf")) || !Files.isRegularFile(f)) {
			return new Raw(404, "text/plain; charset=utf-8", ("no data file " + name).getBytes(StandardCharsets.UTF_8));
		}
		return new Raw(200, "text/plain; charset=utf-8", Files.readAllBytes(f));
	}

	/** The signed-in user of the request's token, or the error the app treats as an expired login. */
	static Store.User auth(Store s, Req r) throws ApiError {
		Store.User u = s.byToken(r.str("token"));
		if (u == null) {
			throw new ApiError(-1001, "验证过期，请重新登录");
		}
		return u;
	}

	static String need(Req r, String name) throws ApiError {
		String v = r.str(name);
		if (v == null || v.trim().isEmpty()) {
			throw new ApiError(-1002, "缺少参数 " + name);
		}
		return v.trim();
	}

	/** The page of at most size items (all when size is 0) after the last item that is the start cursor. */
	static <T> List<T> after(List<T> all, Predicate<T> start, int size) {
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			if (start.test(all.get(i))) {
				from = i + 1;
			}
		}
		return all.subList(from, size > 0 ? Math.min(all.size(), from + size) : all.size());
	}

	static JSONArray array(List<?> items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.put(o);
		}
		return a;
	}
}
