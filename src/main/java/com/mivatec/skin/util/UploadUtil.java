/*
 * Uploads files as a multipart form POST and returns the response body as text.
 * MultipartEntityBuilder builds the request body with one binary part per map entry. A plain
 * HttpURLConnection then streams that body out and reads the reply.
 */
package com.mivatec.skin.util;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart表单上传文件
 */
public class UploadUtil {

	/**
	 * @param files 表单字段名到文件, 如"pic-0"
	 * @return 响应文本
	 */
	public static String post(String url, Map<String, File> files) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, File> entry : files.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		HttpEntity entity = builder.build();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The content type carries the boundary the builder chose, which the server needs to
			// split the parts.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			// For a status of 400 or above, HttpURLConnection throws IOException here, so no error
			// body is returned.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int len; (len = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return bytes.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
