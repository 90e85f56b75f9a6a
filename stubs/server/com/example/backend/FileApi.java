package com.example.backend;

import com.example.backend.BackendServer.Raw;

/**
 * Uploaded pictures and voice, served back by the name the upload returned, on any host and under
 * any folder the app builds around it: NAME, NAME_th.jpg, NAME_src.jpg (mfpic), thumb_NAME
 * (community), NAME_width200 (share pictures).
 */
final class FileApi {

	private FileApi() {
	}

	/** Keeps an upload and returns its name: prefix and a number. */
	static String keep(Store s, String prefix, Req.Upload file) {
		String id = prefix + s.nextId();
		s.uploads.put(id, file);
		return id;
	}

	static Raw serve(Store s, Req r) {
		if (!r.method.equals("GET") && !r.method.equals("HEAD")) {
			return null;
		}
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		Req.Upload f = find(s, name);
		if (f == null) {
			return null;
		}
		return new Raw(200, type(f.data), f.data);
	}

	private static Req.Upload find(Store s, String name) {
		if (name.startsWith("thumb_")) {
			name = name.substring(6);
		}
		for (String suffix : new String[] { "_th.jpg", "_src.jpg", "_width200" }) {
			if (name.endsWith(suffix)) {
				name = name.substring(0, name.length() - suffix.length());
			}
		}
		Req.Upload f = s.uploads.get(name);
		if (f == null && name.contains(".")) {
			f = s.uploads.get(name.substring(0, name.lastIndexOf('.')));
		}
		return f;
	}

	private static String type(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 5 && d[0] == '#' && d[1] == '!' && d[2] == 'A' && d[3] == 'M' && d[4] == 'R') {
			return "audio/amr";
		}
		return "application/octet-stream";
	}
}
