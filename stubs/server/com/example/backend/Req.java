package com.example.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the handlers see it: the path, and every parameter from the query string, an
 * url-encoded or multipart body, and the /key/value pairs after a /Client/ action. Names are
 * matched without regard to case, as the original handler.aspx backend does ("token" and "Token",
 * "pageSize" and "pagesize" are the same parameter).
 */
final class Req {

	/** One uploaded file part. */
	static final class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	final String method;
	final String path;
	private final Map<String, List<String>> params = new LinkedHashMap<>();
	private final Map<String, Upload> files = new LinkedHashMap<>();

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				parseMultipart(body, type);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}
	}

	/** Adds the /key/value pairs that follow the action of a /Client/ path (ThinkPHP style). */
	void addPathParams(String[] segments, int from) {
		for (int i = from; i + 1 < segments.length; i += 2) {
			add(decode(segments[i]), decode(segments[i + 1]));
		}
	}

	boolean has(String name) {
		String v = str(name);
		return v != null && !v.isEmpty();
	}

	/** The first value of a parameter, or null. */
	String str(String name) {
		List<String> v = params.get(name.toLowerCase(Locale.ROOT));
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	String str(String name, String def) {
		String v = str(name);
		return v == null ? def : v;
	}

	long lng(String name, long def) {
		String v = str(name);
		if (v == null || v.trim().isEmpty() || v.equals("null")) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return (long) Double.parseDouble(v.trim());
		}
	}

	int integer(String name, int def) {
		return (int) lng(name, def);
	}

	double dbl(String name, double def) {
		String v = str(name);
		if (v == null || v.trim().isEmpty() || v.equals("null")) {
			return def;
		}
		return Double.parseDouble(v.trim());
	}

	/**
	 * The items of a list parameter. Lists come joined by commas ("5,9,12"), as a JSON array
	 * ("[5,9]"), or as the parameter repeated (also with a "[]" suffix); all three are read.
	 */
	List<String> list(String name) {
		List<String> out = new ArrayList<>();
		List<String> raw = new ArrayList<>();
		List<String> a = params.get(name.toLowerCase(Locale.ROOT));
		List<String> b = params.get(name.toLowerCase(Locale.ROOT) + "[]");
		if (a != null) {
			raw.addAll(a);
		}
		if (b != null) {
			raw.addAll(b);
		}
		for (String v : raw) {
			String s = v.trim();
			if (s.startsWith("[") && s.endsWith("]")) {
				s = s.substring(1, s.length() - 1);
			}
			for (String item : s.split(",")) {
				item = item.trim();
				if (item.length() > 1 && item.startsWith("\"") && item.endsWith("\"")) {
					item = item.substring(1, item.length() - 1);
				}
				if (!item.isEmpty()) {
					out.add(item);
				}
			}
		}
		return out;
	}

	List<Long> longs(String name) {
		List<Long> out = new ArrayList<>();
		for (String s : list(name)) {
			try {
				out.add(Long.parseLong(s));
			} catch (NumberFormatException e) {
				// not an id: skipped
			}
		}
		return out;
	}

	Upload file(String name) {
		return files.get(name.toLowerCase(Locale.ROOT));
	}

	Map<String, Upload> files() {
		return files;
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(value);
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			add(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String type) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the next boundary
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name.toLowerCase(Locale.ROOT), new Upload(filename, data));
				} else {
					add(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					return part.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
