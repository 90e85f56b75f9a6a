package com.smiiler.skin.haoyaoshi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * 好药师链接参数签名：参数按名称排序，拼成 名称+值（多个值依次相连），
 * 前后加密钥、末尾加接口名，取 UTF-8 的 MD5 大写十六进制。
 */
public class ParamsEncrypt {

	public static String generateSign(String secretKey, String interfaceName,
			Map<String, String[]> params) {
		StringBuilder sb = new StringBuilder(secretKey);
		for (Map.Entry<String, String[]> e : new TreeMap<String, String[]>(params).entrySet()) {
			sb.append(e.getKey());
			String[] values = e.getValue();
			if (values != null) {
				values = values.clone();
				Arrays.sort(values);
				for (String v : values) {
					sb.append(v == null ? "" : v);
				}
			}
		}
		sb.append(secretKey).append(interfaceName);
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
